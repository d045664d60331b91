/*
 * Shows up to five recently played games in a row, with a "more" link to the full history. Callers
 * store a list with setData and then call fillingData. fillingData blanks all five slots, then
 * binds one slot per game in list order, and hides the body when there are fewer than two games.
 * Visibility calls on this view are redirected to the inner body, so the container's own
 * visibility is left unchanged. onClick maps each slot back to the same list index to open that
 * game, or opens the history screen, and logs a "history" click either way.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.activitys.HistoryActivity;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.xl.cache.CacheMannager;

import java.util.ArrayList;

public class HomeListRecent extends LinearLayout implements View.OnClickListener,
        ImageLoadingListener {

    private TextView moreLink;

    /**
     * Inner container whose visibility stands in for this view's own; see setVisibility.
     */
    private View body;
    private LinearLayout played1Layout, played2Layout, played3Layout,
            played4Layout, played5Layout;
    private ArrayList<H5GameBean> games;
    private Context context;

    /**
     * Both constructors run initViews. It must finish before setVisibility is called, because the
     * override uses body.
     */
    public HomeListRecent(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    public HomeListRecent(final Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }


    // Visibility is applied to the recent body rather than to this container.
    @Override
    public void setVisibility(int visibility) {
        // Calls from fillingData land here too, so GONE collapses only the body.
        body.setVisibility(visibility);
    }

    public void setData(ArrayList<H5GameBean> games) {
        this.games = games;
    }

    private void initViews() {
        UITools.inflate(context, R.layout.home_list_recent, this, true);

        moreLink = (TextView) findViewById(R.id.recent_more_link);
        moreLink.setOnClickListener(this);
        body = findViewById(R.id.recent_body);
        played1Layout = (LinearLayout) findViewById(R.id.recent_played_1);
        played2Layout = (LinearLayout) findViewById(R.id.recent_played_2);
        played3Layout = (LinearLayout) findViewById(R.id.recent_played_3);
        played4Layout = (LinearLayout) findViewById(R.id.recent_played_4);
        played5Layout = (LinearLayout) findViewById(R.id.recent_played_5);
    }

    /**
     * A null game makes the slot INVISIBLE, so it keeps its space in the row. A real game sets the
     * image, title and click handler and makes the slot visible.
     */
    private void bindGameItem(final LinearLayout layout, final H5GameBean game) {
        if (game == null) {
            layout.setVisibility(View.INVISIBLE);
        } else {
            final ImageView img = (ImageView) layout.findViewById(R.id.image);
            final TextView title = (TextView) layout
                    .findViewById(R.id.game_title);
            layout.setVisibility(View.VISIBLE);
            CacheMannager.getInstance().loadImage(game.getImage(), img);
            title.setText(game.getName());
            layout.setOnClickListener(this);
        }
    }

    /**
     * Passes the 52 by 52 pair to UITools.zoomView for each slot's inner R.id.layout. This runs on
     * every fillingData call.
     */
    private void zoomItems() {
        UITools.zoomView(52, 52, played1Layout.findViewById(R.id.layout));
        UITools.zoomView(52, 52, played2Layout.findViewById(R.id.layout));
        UITools.zoomView(52, 52, played3Layout.findViewById(R.id.layout));
        UITools.zoomView(52, 52, played4Layout.findViewById(R.id.layout));
        UITools.zoomView(52, 52, played5Layout.findViewById(R.id.layout));
    }

    /**
     * With three games, slots 1 to 3 show games 0 to 2 and slots 4 and 5 stay invisible. With one
     * game or a null list, the body becomes GONE and no slot is touched. Games past index 4 are
     * not shown.
     */
    public void fillingData() {
        if (games != null && games.size() >= 2) {
            // Blanking every slot first clears games left over from an earlier, longer list.
            bindGameItem(played1Layout, null);
            bindGameItem(played2Layout, null);
            bindGameItem(played3Layout, null);
            bindGameItem(played4Layout, null);
            bindGameItem(played5Layout, null);
            this.setVisibility(View.VISIBLE);
            zoomItems();
            if (games.size() > 0) {
                bindGameItem(played1Layout, games.get(0));
            }
            if (games.size() > 1) {
                bindGameItem(played2Layout, games.get(1));
            }
            if (games.size() > 2) {
                bindGameItem(played3Layout, games.get(2));
            }
            if (games.size() > 3) {
                bindGameItem(played4Layout, games.get(3));
            }
            if (games.size() > 4) {
                bindGameItem(played5Layout, games.get(4));
            }
        } else {
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        // With a null list, every click is ignored, including the more link.
        if (games != null) {
            if (moreLink == v) {
                StatisticsTool.get().click(getContext(), "home",
                        "history", "more", null,
                        null);
                HistoryActivity.launch(getContext());
            } else {
                // Slot n opens games.get(n - 1), the entry bound to it in fillingData.
                if (played1Layout == v) {
                    StatisticsTool.get().click(getContext(), "home",
                            "history", "1", null, null);
                    InfoActivity.launch(getContext(), games.get(0));
                } else if (played2Layout == v) {
                    StatisticsTool.get().click(getContext(), "home",
                            "history", "2", null, null);
                    InfoActivity.launch(getContext(), games.get(1));
                } else if (played3Layout == v) {
                    StatisticsTool.get().click(getContext(), "home",
                            "history", "3", null, null);
                    InfoActivity.launch(getContext(), games.get(2));
                } else if (played4Layout == v) {
                    StatisticsTool.get().click(getContext(), "home",
                            "history", "4", null, null);
                    InfoActivity.launch(getContext(), games.get(3));
                } else if (played5Layout == v) {
                    StatisticsTool.get().click(getContext(), "home",
                            "history", "5", null, null);
                    InfoActivity.launch(getContext(), games.get(4));
                }
            }
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
