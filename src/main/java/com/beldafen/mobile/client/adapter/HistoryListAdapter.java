/*
 * Shows play history rows on their own layout, reusing the parent's holder, download button and
 * item click, and adds an edit mode like the download list's. Normal rows show a play label and
 * open the game's info screen, while edit rows show a checkbox and toggle the game in a selection.
 * Mode and selection changes clear or fill selectedBeans, redraw and report the count to a
 * HistoryFragment listener.
 */
package com.beldafen.mobile.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.beldafen.mobile.client.uis.fragments.HistoryFragment;
import com.beldafen.mobile.client.uis.widgets.DownloadButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends H5GameListAdapter {

    private boolean editMode;
    /**
     * Matched with contains and remove, so selection follows H5GameBean equality.
     */
    private List<H5GameBean> selectedBeans = new ArrayList<H5GameBean>();
    private HistoryFragment.SelectedCountListener selectedCountListener;

    public HistoryListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This getView replaces the parent's, so only the views found here are set; holder fields
        // such as playNum stay null for these rows.
        H5GameBean bean = (H5GameBean) this.list.get(position);

        final GameViewHolder viewholder;
        if (convertView == null) {
            convertView = UITools.inflate(mContext, R.layout.historylist_item, parent, false);
            viewholder = new GameViewHolder();
            // itemView is the row itself, the same view bindItemOnClick receives below.
            viewholder.itemView = convertView;
            viewholder.btnPlay = (TextView) convertView.findViewById(R.id.btn_play);
            viewholder.image = (ImageView) convertView.findViewById(R.id.image);
            viewholder.title = (TextView) convertView.findViewById(R.id.title);
            viewholder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            viewholder.downloadButton = (DownloadButton) convertView.findViewById(R.id.download);
            viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(viewholder);
        } else {
            viewholder = (GameViewHolder) convertView.getTag();
        }
        viewholder.game = bean;
        viewholder.title.setText(bean.getName());
        // As in the parent list, the score is halved for the rating bar.
        viewholder.ratingBar.setRating(bean.getScore() / 2.0F);
        viewholder.itemView.setLongClickable(true);

        // The bind methods below set a new click listener on this same view and replace this one,
        // so the row click follows normal or edit mode.
        bindItemOnClick(convertView, bean, position);


        if (editMode) {
            bindEditState(viewholder);
        } else {
            bindNormalState(viewholder);
        }
        Picasso.with(mContext).load(bean.getImage())
                .fit().centerInside().into(viewholder.image);

        // Runs after the mode binding, so the download button state is set in both modes.
        initDownloadBtn(viewholder);
        return convertView;
    }

    private void bindNormalState(final GameViewHolder viewholder) {
        viewholder.checkBox.setVisibility(View.GONE);
        viewholder.btnPlay.setVisibility(View.VISIBLE);
        // Unlike the parent's item click, this opens the info screen without a statistics click.
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoActivity.launch(mContext, viewholder.game);
            }
        });
    }

    private void bindEditState(final GameViewHolder viewholder) {
        //编辑模式下要隐藏跳转区, 并且不要有button点击事件
        viewholder.checkBox.setVisibility(View.VISIBLE);
        viewholder.btnPlay.setVisibility(View.GONE);
        // Reset on every bind, as a recycled row may carry another game's check state.
        if (selectedBeans.contains(viewholder.game)) {
            viewholder.checkBox.setChecked(true);
        } else {
            viewholder.checkBox.setChecked(false);
        }
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(viewholder.game)) {
                    selectedBeans.remove(viewholder.game);
                    viewholder.checkBox.setChecked(false);
                    notifySelectedCount();
                } else {
                    selectedBeans.add(viewholder.game);
                    viewholder.checkBox.setChecked(true);
                    notifySelectedCount();
                }
            }
        });
    }

    public boolean isSelected(H5GameBean bean) {
        return selectedBeans.contains(bean);
    }

    public void selectAll() {
        selectedBeans.clear();
        // The cast requires the list to be an ArrayList of H5GameBean; every game becomes selected
        // and the redraw checks the visible rows.
        selectedBeans.addAll((ArrayList<H5GameBean>) this.list);
        notifyDataSetChanged();
        notifySelectedCount();
    }

    public void cancelAll() {
        selectedBeans.clear();
        notifyDataSetChanged();
        notifySelectedCount();
    }

    public void cancel() {
        this.editMode = false;
        selectedBeans.clear();
        notifyDataSetChanged();
        notifySelectedCount();
    }

    /**
     * Adds the game at list index i only if it is not already selected, and does not redraw, so
     * its checkbox updates on the next bind.
     */
    public void selectOne(int i) {
        if (getList() != null && selectedBeans != null && !(selectedBeans.contains(getList().get(i)))) {
            selectedBeans.add((H5GameBean) getList().get(i));
            notifySelectedCount();
        }
    }

    public void edit() {
        this.editMode = true;
        selectedBeans.clear();
        notifyDataSetChanged();
        notifySelectedCount();
    }

    /**
     * The live selection list is returned, so callers see later changes to it.
     */
    public List<H5GameBean> getSelectedList() {
        return selectedBeans;
    }

    public HistoryFragment.SelectedCountListener getSelectedCountListener() {
        return selectedCountListener;
    }

    public void setSelectedCountListener(HistoryFragment.SelectedCountListener selectedCountListener) {
        this.selectedCountListener = selectedCountListener;
    }

    private void notifySelectedCount() {
        if (selectedCountListener != null) {
            selectedCountListener.onCountChange(selectedBeans.size());
        }
    }

    public boolean isEdit() {
        return editMode;
    }

    /**
     * Unlike edit and cancel, this sets only the flag, with no selection reset, redraw or count
     * report, so rows switch mode when they are next bound.
     */
    public void setIsEdit(boolean isEdit) {
        this.editMode = isEdit;
    }

}
