/*
 * Adapts a list of ToolData to ListView rows in one of two row layouts. Each row view is inflated
 * once, and its child views are cached in a ViewHolder tag; recycled rows are then rebound to a
 * new position. Icons are loaded through the shared ImageLoader with one set of display options,
 * and are reloaded only when a row's URL changes. In the recent-item layout, each row's close
 * button removes its item through ItemRemoveListener, which calls back into this adapter.
 */
package com.daldato.common.toolbox.v2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.v2.ToolData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StandardListAdapter extends ArrayAdapter<ToolData> {
    private Context context;
    /**
     * Picks the row layout in getView; it starts true, which selects the normal layout.
     */
    private boolean normalStyle = true;
    private int lastPosition = -1;
    /**
     * This is the same list handed to super, which ArrayAdapter keeps. As a result, adapter.remove
     * and the caller's changes to the list both show up in data.get.
     */
    List<ToolData> data = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;

    public StandardListAdapter(Context context, List<ToolData> items) {
        // The resource id is 0 because getView is overridden and inflates its own layouts.
        super(context, 0, items);
        this.context = context;
        this.data = items;
        this.imageOptions = createImgOption(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return normalStyle ? getNormalItemView(position, convertView, parent)
        : getRecentItemView(position, convertView, parent);
    }

    private View getRecentItemView(int position, View convertView, ViewGroup parent) {
        boolean init = convertView == null;
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and looked up with findViewById. A recycled row gets its
        // cached holder back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.standard_recently_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.toolbox_recent_listitem_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.toolbox_recent_listitem_name);
            viewHolder.clickTime = (TextView) convertView.findViewById(R.id.toolbox_recent_listitem_click_time);
            View closeBtn = convertView.findViewById(R.id.toolbox_recent_listitem_close);
            // One listener is created per row view and retargeted at every bind, rather than being
            // created per item.
            viewHolder.removeListener = new ItemRemoveListener(context, this);
            closeBtn.setOnClickListener(viewHolder.removeListener);
            convertView.setTag(viewHolder);
        } else {
            // Stops any animation still running on the recycled row before it is rebound.
            convertView.clearAnimation();
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ToolData item = data.get(position);
        // Retargeting on each bind makes a tap on a recycled close button remove the item now
        // shown, not the one first bound to that row.
        viewHolder.removeListener.item = item;
        viewHolder.name.setText(item.name);
        viewHolder.clickTime.setText("TBD...");
        String iconUrl = item.iconUrl;
        // Reloads only when the URL differs from the one this recycled row last loaded. A null URL
        // always shows the default icon.
        if (iconUrl == null || !iconUrl.equals(viewHolder.iconUrl)) {
            imageLoader.displayImage(item.iconUrl, viewHolder.icon, imageOptions);
            viewHolder.iconUrl = iconUrl;
        }
        if (!init && lastPosition < position) {

        }
        lastPosition = position;
        return convertView;
    }

    private View getNormalItemView(int position, View convertView, ViewGroup parent) {
        boolean init = convertView == null;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.standard_normal_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.toolbox_normal_listitem_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.toolbox_normal_listitem_name);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.toolbox_normal_listitem_des);
            viewHolder.rating = (RatingBar) convertView.findViewById(R.id.toolbox_normal_listitem_rating);
            convertView.setTag(viewHolder);
        } else {
            convertView.clearAnimation();
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ToolData item = data.get(position);
        viewHolder.name.setText(item.name);
        // Set on every bind, so a recycled row always shows at most two description lines.
        viewHolder.desc.setMaxLines(2);
        viewHolder.desc.setText(item.shortDesc);
        viewHolder.rating.setRating(item.pts);
        String iconUrl = item.iconUrl;
        // Same rule as in the recent layout: the icon is loaded only when the URL differs from the
        // row's last URL, and a null URL always goes to the loader.
        if (iconUrl == null || !iconUrl.equals(viewHolder.iconUrl)) {
            imageLoader.displayImage(item.iconUrl, viewHolder.icon, imageOptions);
            viewHolder.iconUrl = iconUrl;
        }
        if (!init && lastPosition < position) {

        }
        lastPosition = position;
        return convertView;
    }

    /**
     * Removes its item through the adapter, from the list the adapter shares with its caller.
     */
    static class ItemRemoveListener implements android.view.View.OnClickListener {

        private Context context;
        private ArrayAdapter<ToolData> adapter;
        /**
         * Set by getRecentItemView each time its row is bound. onClick removes whatever item it
         * holds at the moment of the tap.
         */
        private ToolData item;

        public ItemRemoveListener(Context context, ArrayAdapter<ToolData> adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // ArrayAdapter.remove takes the item out of the shared list and notifies the ListView,
            // so the rows redraw.
            adapter.remove(this.item);
        }

    }

    /**
     * Built once per adapter in the constructor and reused for every icon request.
     */
    protected DisplayImageOptions createImgOption(Context context) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.outHeight = 57;
        option.outWidth = 57;
        // The default icon covers loading, empty URIs and failed loads. RGB_565 uses two bytes per
        // pixel. Images are cached on disk only, not in memory.
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.v2_default_icon)
                .showImageForEmptyUri(R.drawable.v2_default_icon)
                .showImageOnFail(R.drawable.v2_default_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(option)
                .cacheInMemory(false)
                .cacheOnDisk(true).build();
    }

    /**
     * One holder type serves both layouts. Fields that a layout lacks stay null: desc and rating
     * in the recent layout, clickTime and removeListener in the normal layout.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView desc;
        public TextView clickTime;
        public RatingBar rating;
        public ItemRemoveListener removeListener;
        /**
         * The URL last sent to the loader for this row view, used to skip reloading the same icon.
         */
        public String iconUrl;
    }
}
