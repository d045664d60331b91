/*
 * Shows download tasks in two modes: normal rows show whether the download has finished and open
 * the game's info screen, while edit mode shows checkboxes and toggles tasks in a selection list.
 * getView binds the shared fields and hands each row to bindNormalState or bindEditState by the
 * editMode flag. edit, cancel, selectAll and cancelAll change the mode or selection, redraw
 * through notifyDataSetChanged and report the new count to the listener; notifyDataSetNotChanged
 * instead rebinds only the rows already on screen.
 */
package com.beldafen.mobile.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.download.DownloadTaskBean;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseListAdapter {


    /**
     * Matched by contains and remove, so selection follows the task bean's equals; it is emptied
     * on each mode switch.
     */
    private ArrayList<DownloadTaskBean> selectedTasks = new ArrayList<>();
    private boolean editMode;
    private SelectedCountListener selectedCountListener;

    public DownloadListAdapter(Context mContext) {
        super(mContext);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the list directly, so rows are only drawn when a list is set; getCount returns 0
        // while it is null.
        final DownloadTaskBean bean = (DownloadTaskBean) this.list.get(position);
        final DownloadViewHolder viewholder;
        if (convertView == null) {
            convertView = UITools.inflate(mContext, R.layout.downloadlist_item, parent, false);
            viewholder = new DownloadViewHolder();
            viewholder.itemView = convertView;
            viewholder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox);
            viewholder.image = (ImageView) convertView.findViewById(R.id.image);
            viewholder.title = (TextView) convertView.findViewById(R.id.title);
            viewholder.finishView = convertView.findViewById(R.id.finish);
            viewholder.loadingView = convertView.findViewById(R.id.loading);
            viewholder.fileSize = (TextView) convertView.findViewById(R.id.filesize);
            convertView.setTag(viewholder);
        } else {
            viewholder = (DownloadViewHolder) convertView.getTag();
        }
        // The holder records its task because the click listeners read viewholder.task when
        // clicked, which keeps them on the row's current bean after recycling.
        viewholder.task = bean;
        viewholder.title.setText(bean.getGameBean().getName());
        viewholder.fileSize.setText(bean.getGameBean().getFileSize());
        viewholder.itemView.setLongClickable(true);
        // Both bind methods set every visibility they touch and replace the click listener, so a
        // recycled row drops the state of its previous mode.
        if (editMode) {
            bindEditState(viewholder);
        } else {
            bindNormalState(viewholder);
        }
        Picasso.with(mContext).load(bean.getGameBean().getImage())
                .fit().centerInside().into(viewholder.image);
        return convertView;
    }



    private void bindNormalState(final DownloadViewHolder viewholder) {
        viewholder.checkBox.setVisibility(View.GONE);
        //根据状态显示动画
        if (DownloadManager.getInstance().getDownloadStatesIsFinished(viewholder.task.getGameBean().getId())) {
            viewholder.finishView.setVisibility(View.VISIBLE);
            viewholder.loadingView.setVisibility(View.GONE);
        } else {
            viewholder.finishView.setVisibility(View.GONE);
            viewholder.loadingView.setVisibility(View.VISIBLE);
        }
        // This play click is recorded under fixed download and list tags, not getPage or getModId.
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoActivity.launch(mContext, viewholder.task.getGameBean());
                StatisticsTool.get().click(mContext, "download", "list", "play", null, null);
            }
        });
    }


    private void bindEditState(final DownloadViewHolder viewholder) {
        //编辑模式下要隐藏跳转区, 并且不要有button点击事件
        viewholder.checkBox.setVisibility(View.VISIBLE);
        viewholder.finishView.setVisibility(View.GONE);
        viewholder.loadingView.setVisibility(View.GONE);
        // The checkbox is set from the selection on each bind, since a recycled row may still show
        // another task's state.
        if (selectedTasks.contains(viewholder.task)) {
            viewholder.checkBox.setChecked(true);
        } else {
            viewholder.checkBox.setChecked(false);
        }
        // A toggle updates only this row's checkbox and the count, with no full redraw.
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(viewholder.task)) {
                    selectedTasks.remove(viewholder.task);
                    viewholder.checkBox.setChecked(false);
                    notifySelectedCount();
                } else {
                    selectedTasks.add(viewholder.task);
                    viewholder.checkBox.setChecked(true);
                    notifySelectedCount();
                }
            }
        });
    }



    public void selectAll() {
        selectedTasks.clear();
        // The cast requires the list to be an ArrayList of download tasks; every task becomes
        // selected and the redraw checks each visible row.
        selectedTasks.addAll((ArrayList<DownloadTaskBean>) this.list);
        notifyDataSetChanged();
        notifySelectedCount();
    }
    public void cancelAll() {
        selectedTasks.clear();
        notifyDataSetChanged();
        notifySelectedCount();
    }

    /**
     * Edit mode starts with an empty selection, so the listener receives 0.
     */
    public void edit() {
        this.editMode = true;
        selectedTasks.clear();
        notifyDataSetChanged();
        notifySelectedCount();
    }

    /**
     * Leaving edit mode discards the selection and rebinds rows to their normal state.
     */
    public void cancel() {
        this.editMode = false;
        selectedTasks.clear();
        notifyDataSetChanged();
        notifySelectedCount();
    }


    public boolean isEdit() {
        return editMode;
    }

    public boolean isSelected(DownloadTaskBean bean) {
        return selectedTasks.contains(bean);
    }

    /**
     * Returns the live selection list, so later selection changes show in it.
     */
    public ArrayList<DownloadTaskBean> getSelectedList() {
        return selectedTasks;
    }

    public SelectedCountListener getSelectedCountListener() {
        return selectedCountListener;
    }

    public void setSelectedCountListener(SelectedCountListener selectedCountListener) {
        this.selectedCountListener = selectedCountListener;
    }

    /**
     * Runs after every selection change; with no listener set, the count goes unreported.
     */
    private void notifySelectedCount() {
        if (selectedCountListener != null) {
            selectedCountListener.onCountChange(selectedTasks.size());
        }
    }

    public interface SelectedCountListener {
        public void onCountChange(int count);

    }

    class DownloadViewHolder {
        View itemView;
        CheckBox checkBox;
        ImageView image;
        TextView title;
        TextView fileSize;
        View finishView;
        View loadingView;

        DownloadTaskBean task;
    }
    /**
     * Walks only the visible children and rebinds mode, checkbox and finish or loading views from
     * each holder; titles, sizes and images stay as drawn, and children whose tag is not a
     * DownloadViewHolder are skipped.
     */
    public void notifyDataSetNotChanged(ListView listView) {
        if (listView == null || listView.getChildCount() <= 0) {
            return;
        }

        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            Object object = child.getTag();
            if (object == null || !(object instanceof DownloadViewHolder)) continue;
            DownloadViewHolder viewholder = (DownloadViewHolder) object;
            if(editMode) {
                bindEditState(viewholder);
            }else {
                bindNormalState(viewholder);
            }
        }
    }

    /**
     * Adds the task at list index i once and without a redraw, so its checkbox shows checked only
     * when the row is next bound; an index outside the list throws.
     */
    public void selectOne(int i) {
        if(getList()!=null && selectedTasks !=null &&
                !(selectedTasks.contains(getList().get(i)))) {
            selectedTasks.add((DownloadTaskBean) getList().get(i));
            notifySelectedCount();
        }
    }
}
