/*
 * Shows a small overlay with up to eight game shortcuts and a "more" button. A background task
 * builds the list. It takes finished downloads first, then play history, then shortcut games,
 * adding from each next source only while fewer than eight are collected and skipping ids already
 * present. When the list arrives, it fills the game slots in order. Any click on a game, the more
 * button, the body or the background starts what was chosen, if anything, and then closes the
 * overlay.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.SimpleAsyncTask;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.http.parsers.ShortcutParser;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.xl.cache.CacheMannager;

import org.json.JSONObject;

public class FloatWindowActivity extends BaseActivity implements View.OnClickListener{
    private H5GameListBean gameList;
    private View bgLayout;
    private View gamesBody;
    /**
     * Eight slots. This size matches the cap of 8 used when the list is collected.
     */
    private View[] gameViews = new View[8];
    private View moreButton;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_floatwindow);
        bindViews();
        // The slots stay unbound until the task delivers a list through onGamesLoaded.
        new LoadGamesTask(this).start();
    }

    private void bindViews() {
        bgLayout = findViewById(R.id.floatwindow_bg_layout);
        gamesBody = findViewById(R.id.floatwindow_games_body);
        gameViews[0] = findViewById(R.id.game01);
        gameViews[1] = findViewById(R.id.game02);
        gameViews[2] = findViewById(R.id.game03);
        gameViews[3] = findViewById(R.id.game04);
        gameViews[4] = findViewById(R.id.game05);
        gameViews[5] = findViewById(R.id.game06);
        gameViews[6] = findViewById(R.id.game07);
        gameViews[7] = findViewById(R.id.game08);
        moreButton = findViewById(R.id.more);
        // The body and the background get this listener too, so tapping them falls through every
        // branch of onClick and just finishes.
        gamesBody.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void showGames() {
        if (gameList != null) {
            // Binds the smaller of the slot count and the list size. For example, a list of 5
            // fills slots 0 to 4 and leaves slots 5 to 7 as the layout declared them.
            for (int i = 0; i < gameViews.length && i < gameList.size(); i++) {
                bindGameView(gameViews[i], gameList.get(i));
            }
        }
    }

    private void bindGameView(View v, H5GameBean h5GameBean) {
        v.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(h5GameBean.getName());
        CacheMannager.getInstance().loadImage(h5GameBean.getImage(), imageView);
        // Game slots get the click listener only here. So whenever slot i is clicked, gameList is
        // set and holds at least i+1 games.
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (moreButton == v) {
            // Starts the app's launcher entry, WelcomeActivity, as a launcher main intent in a new
            // task. It is brought to the front if that task already exists.
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClass(this, WelcomeActivity.class);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(shortcutIntent);
        } else if (gameViews[0] == v) {
            PlayActivity.launch(this, gameList.get(0));
        } else if (gameViews[1] == v) {
            PlayActivity.launch(this, gameList.get(1));
        } else if (gameViews[2] == v) {
            PlayActivity.launch(this, gameList.get(2));
        } else if (gameViews[3] == v) {
            PlayActivity.launch(this, gameList.get(3));
        } else if (gameViews[4] == v) {
            PlayActivity.launch(this, gameList.get(4));
        } else if (gameViews[5] == v) {
            PlayActivity.launch(this, gameList.get(5));
        } else if (gameViews[6] == v) {
            PlayActivity.launch(this, gameList.get(6));
        } else if (gameViews[7] == v) {
            PlayActivity.launch(this, gameList.get(7));
        }
        // Runs after every branch, so any click closes the overlay.
        finish();
    }

    class LoadGamesTask extends SimpleAsyncTask {

        @Override
        public Object doInBackground() {
            return collectGames();
        }

        @Override
        public void onPostExecute(Object res) {
            onGamesLoaded((H5GameListBean)res);
        }

        public LoadGamesTask(Context context) {
            super(context);
        }

        public H5GameListBean collectGames() {
            // Example: 3 finished downloads, then 4 history games of which 1 repeats an id, give
            // 6. Because 6 is below 8, shortcut games are merged until the list reaches 8 or runs
            // out.
            H5GameListBean downloadedListBean = DBManager.getInstance().getDownloadTraceHandler().getAllFinishedGames();
            if (downloadedListBean == null || downloadedListBean.size() < 8) {
                H5GameListBean historyListBean = DBManager.getInstance().getPlayHistoryDBHandler().getAll();
                downloadedListBean = mergeGames(downloadedListBean, historyListBean);
                if (downloadedListBean == null || downloadedListBean.size() < 8) {
                    H5GameListBean shortcutListBean = loadShortcutGames();
                    downloadedListBean = mergeGames(downloadedListBean, shortcutListBean);
                }
            }
            return downloadedListBean;
        }

        // Adds games from the second list not already in the first, up to 8 in total
        private H5GameListBean mergeGames(H5GameListBean baseH5GameListBean, H5GameListBean addH5GameListBean) {
            // A null base becomes an empty list, so merging never returns null. Games are matched
            // by getId equality. Duplicates inside the added list are also skipped, because each
            // added game becomes part of the base that later entries are checked against.
            if (baseH5GameListBean == null) {
                baseH5GameListBean = new H5GameListBean();
            }
            if (addH5GameListBean != null) {
                if (baseH5GameListBean.size() >= 8) {
                    return baseH5GameListBean;
                }
                for (int i = 0; baseH5GameListBean.size() < 8 && i < addH5GameListBean.size(); i++) {
                    boolean isSameBean = false;
                    H5GameBean gameBean = addH5GameListBean.get(i);
                    for (int j = 0; j < baseH5GameListBean.size(); j++) {
                        H5GameBean bean = baseH5GameListBean.get(j);
                        if (gameBean.getId().equals(bean.getId())) {
                            isSameBean = true;
                            break;
                        }
                    }
                    if (!isSameBean) {
                        baseH5GameListBean.add(gameBean);
                    }
                }
            }
            return baseH5GameListBean;
        }

        private H5GameListBean loadShortcutGames() {
            H5GameListBean all = null;
            try {
                all = DBManager.getInstance().getShortcutDBHandler().getAll();
                // When the shortcut table gives null, the default_shortcut string resource is
                // parsed as JSON. Any exception gives null, which mergeGames treats as nothing to
                // add.
                if (all == null) {
                    String data = context.getResources().getString(R.string.default_shortcut);
                    JSONObject jObject = new JSONObject(data);
                    ShortcutParser parser = new ShortcutParser();
                    all = parser.parse(jObject);
                }
            } catch (Exception e) {
                all = null;
            }
            return all;
        }

        public void onGamesLoaded(H5GameListBean result) {
            // A null result leaves the slots unbound. The overlay then shows only what the layout
            // declares.
            if (result != null) {
                gameList = result;
                showGames();
            }
        }
    }

}
