/*
 * Gives game list adapters a shared row holder plus the logic for each row's download button and
 * item click. initDownloadBtn reads the game's state from DownloadManager and picks one of three
 * button states; only the download state keeps a click listener, which queues the game and moves
 * the button to downloading. notifyShowItem reruns that choice over the rows on screen, so buttons
 * follow download progress without a full redraw.
 */
package com.beldafen.mobile.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.beldafen.mobile.client.uis.widgets.DownloadButton;

public abstract class GameListAdapter extends BaseListAdapter {



    public GameListAdapter(Context mContext) {
        super(mContext);
    }

    protected void setTextDownload(final GameViewHolder viewholder) {
        viewholder.downloadButton.setTextDownload();
        viewholder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button switches to downloading only when addDownload returns true; the
                // statistics click is sent either way, tagged with this adapter's page and module.
                if (DownloadManager.getInstance().addDownload(mContext, viewholder.game.getId(), viewholder.game)) {
                    setTextDownloading(viewholder);
                }
                StatisticsTool.get().click(mContext, getPage(), getModId(), "download", null, null);
            }
        });
    }


    protected void setTextDownloading(final GameViewHolder viewholder) {
        viewholder.downloadButton.setTextDownloading();
        // Clearing the listener keeps a started download from being queued again.
        viewholder.downloadButton.setOnClickListener(null);
    }

    protected void setTextDownloaded(final GameViewHolder viewholder) {
        viewholder.downloadButton.setTextDownloaded();
        viewholder.downloadButton.setOnClickListener(null);
    }

    protected void initDownloadBtn(final GameViewHolder viewholder) {
        // The state has three values: null means the game has no download entry and gets the
        // download button, true means finished, and false means in progress.
        if (DownloadManager.getInstance().getDownloadStatesIsFinished(viewholder.game.getId()) == null) {
            setTextDownload(viewholder);
        } else if (DownloadManager.getInstance().getDownloadStatesIsFinished(viewholder.game.getId())) {
            setTextDownloaded(viewholder);
        } else {
            setTextDownloading(viewholder);
        }
    }

    /**
     * The listener captures bean and position, so the statistics click carries the game name and
     * the row position as text; position 4 sends "4".
     */
    protected void bindItemOnClick(View convertView, final H5GameBean bean, final int position) {
        //click item
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InfoActivity.launch(mContext, bean);
                StatisticsTool.get().click(mContext, getPage(), getModId(), "play", bean.getName(), String.valueOf(position));
            }
        });
    }

    /**
     * 通知下载按钮变化
     *
     * @param listView
     */
    public void notifyShowItem(ListView listView) {
        if (listView == null || listView.getChildCount() <= 0) {
            return;
        }

        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            Object object = child.getTag();
            // Rows whose tag is not a GameViewHolder are left as they are.
            if (object == null || !(object instanceof GameViewHolder)) continue;
            GameViewHolder viewholder = (GameViewHolder) object;
            initDownloadBtn(viewholder);
        }
    }


    /**
     * Holds every view a game row might use; each subclass fills only those its layout has, and
     * game records the bean currently bound.
     */
    class GameViewHolder {
        H5GameBean game;
        CheckBox checkBox;
        View itemView;
        ImageView image;
        TextView title;
        TextView playNum;
        TextView btnPlay;
        RatingBar ratingBar;
        DownloadButton downloadButton;
        TextView fileSize;
        TextView tip;
        LinearLayout ratingBox;
        LinearLayout fileSizeBox;
        ViewGroup adContainer;
        ImageView adImage;
        ImageView overlayImage;
        TextView overlayText;
    }

}
