/*
 * A tool panel laid over an H5 game, with a layout chosen by the game's orientation, that slides
 * its content in and out when the opener is touched. The constructor inflates the views and starts
 * two background tasks. One reads the stored like state for the game, and the other fetches the
 * current like count without adding a like. After the first layout pass the content's measured
 * size is captured, and toggleToolPanel animates by that size. The opened and liked flags are
 * shared by the touch handling, the tasks and OpenerHandler.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.HttpAsyncTask;
import com.beldafen.mobile.client.asyn.SimpleAsyncTask;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.LikeCountBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.beldafen.mobile.client.tools.NetWorkTypeUtils;
import com.beldafen.mobile.client.tools.UITools;
import com.xl.http.bean.DataHull;

public class PlayToolPanel extends LinearLayout implements View.OnTouchListener {

    private Context context;
    private H5GameBean gameBean;

    private LinearLayout toolPanel;
    private LinearLayout toolPanelContent;
    private Button openerButton;
    private View spaceView;
    /**
     * Bound to the main looper, so message 0 runs on the UI thread. ACTION_DOWN on the opener
     * removes it, which cancels the pending drawable swap queued 3000 ms after a close.
     */
    private OpenerHandler hideHandler = new OpenerHandler(Looper.getMainLooper());
    /**
     * Shown while the opener is being touched; openerDrawableActive is set by the handler once the
     * panel has stayed closed. Both are picked per orientation below.
     */
    private int openerDrawable;
    private int openerDrawableActive;

    private boolean opened;
    /**
     * Measured once in the posted runnable and zero until then, so a toggle before the first
     * layout animates by 0 px.
     */
    private int contentHeight;
    private int contentWidth;
    /**
     * Set only by updateLikeView. It picks the liked string in setLikeCount and makes
     * increaseLikeCount refuse further likes.
     */
    private boolean liked;

    private View downloadView;
    private View facebookView;
    private View twitterView;
    private Button likeButton;

    public PlayToolPanel(Context context, H5GameBean gameBean) {
        super(context);
        this.context = context;
        this.gameBean = gameBean;

        opened = false;
        liked = false;
        initViews();
    }

    private void initViews() {

        // Both layouts must define the same view ids, because all lookups below are shared.
        if (gameBean.getOrientation() == H5GameBean.PORTRAIT) {
            UITools.inflate(context, R.layout.play_tool_panel, this, true);
        }
        else {
            UITools.inflate(context, R.layout.play_tool_panel_land, this, true);
        }

        toolPanel = (LinearLayout) findViewById(R.id.tool_panel);
        toolPanelContent = (LinearLayout) findViewById(R.id.tool_panel_content);
        openerButton = (Button) findViewById(R.id.tool_panel_opener);
        spaceView = findViewById(R.id.tool_panel_space);

        downloadView = toolPanel.findViewById(R.id.download);
        facebookView = toolPanel.findViewById(R.id.facebook);
        twitterView = toolPanel.findViewById(R.id.twitter);
        likeButton = (Button) toolPanel.findViewById(R.id.like);
        // Starts from the bean's count until the count request finishes and setLikeCount replaces
        // it.
        likeButton.setText(context.getString(R.string.play_tool_like, gameBean.getLikeNum()));
        // The two tasks may finish in either order, and both end on the liked string when the game
        // is stored as liked. State first sets liked, so setLikeCount then uses the liked text;
        // count first is later overwritten by updateLikeView.
        new LikeStateTask(context, gameBean.getId()).start();
        new LikeTask(context, gameBean.getId(), false).start();

        // Runs after layout, while the panel is INVISIBLE but still measured, so the content has a
        // real size. Hiding the content and showing the panel makes it first appear closed.
        toolPanelContent.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = toolPanelContent.getHeight();
                contentWidth = toolPanelContent.getWidth();
                toolPanelContent.setVisibility(GONE);
                toolPanel.setVisibility(VISIBLE);
            }
        });

        openerDrawable = gameBean.getOrientation() == H5GameBean.PORTRAIT ? R.drawable.play_tool_opener : R.drawable.play_tool_opener_land;
        openerDrawableActive = gameBean.getOrientation() == H5GameBean.PORTRAIT ? R.drawable.play_tool_opener1 : R.drawable.play_tool_opener1_land;
        openerButton.setOnTouchListener(this);
        spaceView.setOnTouchListener(this);
        toolPanelContent.setOnTouchListener(this);

        toolPanel.setVisibility(INVISIBLE);

    }

    /**
     * Only the first call counts. The liked flag is also set when the stored state marks the game,
     * and later calls then return false. The count is raised locally before the request is sent.
     */
    public boolean increaseLikeCount() {
        if (!liked) {
            gameBean.setLikeNum(gameBean.getLikeNum() + 1);
            updateLikeView();
            new LikeTask(context, gameBean.getId(), true).start();
            return true;
        }
        return false;
    }

    private void updateLikeView() {
        // With no network the number is dropped, but both branches grey the icon and set liked.
        if (NetWorkTypeUtils.isNetAvailable()) {
            likeButton.setText(context.getString(R.string.play_tool_liked, gameBean.getLikeNum()));
        }
        else {
            likeButton.setText(context.getString(R.string.play_tool_like_no_number));
        }
        likeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.like_grey, 0, 0);
        liked = true;
    }

    private void setLikeCount(int likeNum) {
        gameBean.setLikeNum(likeNum);
        // For example, with liked true and likeNum 12, play_tool_liked is formatted with 12.
        likeButton.setText(context.getString(liked ? R.string.play_tool_liked : R.string.play_tool_like, likeNum));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stays true for the opener and for the content view, whose id matches no branch, so every
        // touch on them is consumed here.
        boolean result = true;

        if (v.getId() == R.id.tool_panel_opener) {
            // Masking drops the pointer index bits, so the switch sees only the action kind.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    hideHandler.removeMessages(0);
                    openerButton.setBackgroundResource(openerDrawable);
                    break;
                case MotionEvent.ACTION_UP:
                    toggleToolPanel();
                    break;
            }
        }
        else if (v.getId() == R.id.tool_panel_space) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A touch on the empty space closes an open panel. When the panel is closed,
                    // false leaves the event unconsumed by this listener.
                    if (opened) {
                        toggleToolPanel();
                    }
                    else {
                        result = false;
                    }
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    private void toggleToolPanel() {
        // Portrait moves along Y by contentHeight and landscape along X by contentWidth. Closing
        // goes from 0 to the offset, and opening goes from the offset back to 0; for example, a
        // 200 px tall portrait content opens sliding from 200 to 0.
        TranslateAnimation ta = null;
        if (opened) {
            if (gameBean.getOrientation() == H5GameBean.PORTRAIT) {
                // 竖向游戏
                ta = new TranslateAnimation(0, 0,
                        0, contentHeight);
            }
            else {
                // 横向游戏
                ta = new TranslateAnimation(0, contentWidth,
                        0, 0);
            }
        }
        else {
            if (gameBean.getOrientation() == H5GameBean.PORTRAIT) {
                // 竖向游戏
                ta = new TranslateAnimation(0, 0,
                        contentHeight, 0);
            }
            else {
                // 横向游戏
                ta = new TranslateAnimation(contentWidth, 0,
                        0, 0);
            }
        }
        ta.setDuration(100);
        if (opened) {
            // Closing does not keep the end position. The end callback clears the animation, hides
            // the content and queues the opener swap for 3000 ms later.
            ta.setFillAfter(false);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    toolPanel.setDrawingCacheEnabled(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toolPanel.clearAnimation();
                    toolPanelContent.setVisibility(GONE);
                    hideHandler.sendEmptyMessageDelayed(0, 3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        else {
            // Opening shows the content before the animation starts, and fillAfter keeps it at
            // offset 0.
            ta.setFillAfter(true);
            toolPanelContent.setVisibility(VISIBLE);
        }
        toolPanel.startAnimation(ta);
        // Flipped right away rather than at animation end, so a second tap within the 100 ms runs
        // the opposite branch.
        opened = !opened;
    }

    /**
     * Must be given a non-null listener, since each click calls it directly. The like button only
     * forwards the click, so any like is left to the caller, for example through
     * increaseLikeCount.
     */
    public void setOnToolPanelButtonClickListener(final OnToolPanelButtonClick listener) {
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadClicked();
            }
        });
        facebookView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFacebookClicked();
            }
        });
        twitterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTwitterClicked();
            }
        });
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLikeClicked();
            }
        });
    }

    class OpenerHandler extends Handler {
        public OpenerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips the swap if the panel was opened again after the message was queued.
            if (!opened)
                openerButton.setBackgroundResource(openerDrawableActive);
        }
    }

    /**
     * With setLike true it sends a like for the game id in likeId. With false it only reads the
     * count.
     */
    public class LikeTask extends HttpAsyncTask<LikeCountBean> {

        private String likeId;
        private boolean setLike;
        public LikeTask(Context context, String gameId, boolean setLike) {
            super(context);
            this.likeId = gameId;
            this.setLike = setLike;
        }

        @Override
        public DataHull<LikeCountBean> doInBackground() {
            // 无网点赞: only a like marks the game; the read-only count request leaves it unliked
            if (setLike && !NetWorkTypeUtils.isNetAvailable()) {
                // Posted through the button so that the view update runs on the UI thread.
                likeButton.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLikeView();
                    }
                });
            }
            return HttpApi.like(likeId, setLike);
        }

        @Override
        public void onPostExecute(int requestCode, LikeCountBean data) {
            // Only a like is saved. Only the read-only request replaces the count, so a like already
            // counted locally is kept.
            if (setLike) {
                // The saved id is what LikeStateTask's has() check finds later, which then marks
                // the game liked when a panel is built.
                DBManager.getInstance().getLikeStateDBHandler().save(likeId);
            } else {
                setLikeCount(data.getLikeCount());
            }
        }
    }

    /**
     * Reads the stored like state. A true result calls updateLikeView, and false leaves the button
     * as it is.
     */
    class LikeStateTask extends SimpleAsyncTask {
        private String gameId;

        public LikeStateTask(Context context, String gameId) {
            super(context);
            this.gameId = gameId;
        }

        @Override
        public Object doInBackground() {
            return isGameLiked();
        }

        public Boolean isGameLiked() {
            return DBManager.getInstance().getLikeStateDBHandler().has(gameId);
        }

        @Override
        public void onPostExecute(Object o) {
            applyLikeState((Boolean)o);
        }

        public void applyLikeState(Boolean isLiked) {
            if (isLiked) {
                updateLikeView();
            }
        }

    }

    /**
     * The panel forwards each of these clicks without acting on them itself.
     */
    public interface OnToolPanelButtonClick {
        void onDownloadClicked();
        void onFacebookClicked();
        void onTwitterClicked();
        void onLikeClicked();
    }
}
