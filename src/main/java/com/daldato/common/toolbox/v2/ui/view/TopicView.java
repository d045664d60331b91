/*
 * Displays a topic as a title, an optional more button and up to three tool rows, each with an
 * icon, a name of up to two lines and a rating. setTopic drives everything: when the base class
 * accepts the topic, it inflates the layout once, filters the topic's list through
 * filterInstallApps and fills the rows from the result. That result is kept in toolDataList.
 * Clicks on the more button or a row are routed by view id to handleMoreClick or handleClick with
 * the current topic and the matching entry. Icons are loaded asynchronously through the shared
 * ImageLoader.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.Utils;
import com.daldato.common.toolbox.v2.ToolData;
import com.daldato.common.toolbox.v2.ToolTopic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicView extends IToolView {

    private TextView title;
    private TextView moreButton;
    private View item1;
    private TextView item1Title;
    private RatingBar item1Rating;
    private ImageView item1Icon;
    private View item2;
    private TextView item2Title;
    private RatingBar item2Rating;
    private ImageView item2Icon;
    private View item3;
    private TextView item3Title;
    private RatingBar item3Rating;
    private ImageView item3Icon;

    private DisplayImageOptions imageOptions;

    /**
     * Set once the layout has been inflated, so repeated setTopic calls reuse the same views
     * instead of adding another copy.
     */
    private boolean inflated = false;

    /**
     * Entries shown in rows 1 to 3, by index; replaced on each setTopic that gets past the base
     * class.
     */
    private List<ToolData> toolDataList = new ArrayList<ToolData>(3);

    /**
     * Rows map to indexes 0, 1 and 2 of toolDataList; a row is made visible only when its index
     * exists.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int vID = v.getId();
            if (R.id.topic_more == vID) {
                handleMoreClick(mTopic);
            } else if (R.id.topic_item1 == vID) {
                clickItem(0);
            } else if (R.id.topic_item2 == vID) {
                clickItem(1);
            } else if (R.id.topic_item3 == vID) {
                clickItem(2);
            }
        }

        private void clickItem(int position) {
            ToolData td = toolDataList.get(position);
            handleClick(mTopic, td);
        }
    };

    public TopicView(Context context) {
        super(context);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE_TOPIC;
    }

    /**
     * Passing this as the root attaches the layout's views as children of this view, after which
     * bindViews can find them.
     */
    private void inflateView() {
        if (!inflated) {
            inflate(mContext, R.layout.v2_toolbox_topic, this);
            bindViews();
            inflated = true;
        }
    }

    /**
     * Each row is a copy of the same item layout, so its children are looked up inside that row's
     * view rather than on the whole topic view.
     */
    private void bindViews() {
        moreButton = (TextView) findViewById(R.id.topic_more);
        moreButton.setOnClickListener(clickListener);

        title = (TextView) findViewById(R.id.topic_title);

        item1 = findViewById(R.id.topic_item1);
        item1Title = (TextView) item1.findViewById(R.id.topic_title);
        item1Title.setMaxLines(2);
        item1Rating = (RatingBar) item1.findViewById(R.id.topic_ratingbar);
        item1Icon = (ImageView) item1.findViewById(R.id.topic_icon);
        item1.setOnClickListener(clickListener);

        item2 = findViewById(R.id.topic_item2);
        item2Title = (TextView) item2.findViewById(R.id.topic_title);
        item2Title.setMaxLines(2);
        item2Rating = (RatingBar) item2.findViewById(R.id.topic_ratingbar);
        item2Icon = (ImageView) item2.findViewById(R.id.topic_icon);
        item2.setOnClickListener(clickListener);

        item3 = findViewById(R.id.topic_item3);
        item3Icon = (ImageView) item3.findViewById(R.id.topic_icon);
        item3Title = (TextView) item3.findViewById(R.id.topic_title);
        item3Title.setMaxLines(2);
        item3Rating = (RatingBar) item3.findViewById(R.id.topic_ratingbar);
        item3.setOnClickListener(clickListener);

        buildImageOptions();
    }

    /**
     * Loading, empty-URL and failed loads all show the default icon. RGB_565 stores 2 bytes per
     * pixel, and images are cached on disk but not in memory.
     */
    private void buildImageOptions() {
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.v2_default_icon)
                .showImageForEmptyUri(R.drawable.v2_default_icon).showImageOnFail(R.drawable.v2_default_icon)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).build();
    }

    /**
     * Returns 0 if the base class returns 0 or no entries survive filtering. Otherwise it returns
     * the number of filtered entries, which may exceed the three rows shown. For example, 5
     * entries fill rows 1 to 3, show the more button and return 5, while 2 entries fill two rows,
     * hide row 3 and the button, and return 2.
     */
    @Override
    public int setTopic(ToolTopic topic) {
        int result = 0;
        int count = super.setTopic(topic);
        if (count > 0) {
            inflateView();
            title.setText(Utils.checkTopicTitle(mContext,topic.title));

            List<ToolData> list = topic.list;

            toolDataList = filterInstallApps(mContext, list);

            count = toolDataList.size();

            // 当存在有效的子项的时候才更新列表，否则不更新
            if (count > 0) {
                // 更多按钮是否显示
                moreButton.setVisibility(count >= 3 ? View.VISIBLE : View.GONE);

                // 更新列表
                if (count > 0) {
                    ToolData toolData = toolDataList.get(0);
                    item1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(toolData.iconUrl, item1Icon, imageOptions);
                    item1Title.setText(toolData.name);
                    item1Rating.setRating(toolData.pts);
                } else {
                    // Unused rows are INVISIBLE rather than GONE, so they keep their space in the
                    // layout.
                    item1.setVisibility(View.INVISIBLE);
                }

                if (count > 1) {
                    ToolData toolData = toolDataList.get(1);
                    item2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(toolData.iconUrl, item2Icon, imageOptions);
                    item2Title.setText(toolData.name);
                    item2Rating.setRating(clampScore(toolData.pts));
                } else {
                    item2.setVisibility(View.INVISIBLE);
                }

                if (count > 2) {
                    ToolData toolData = toolDataList.get(2);
                    item3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(toolData.iconUrl, item3Icon, imageOptions);
                    item3Title.setText(toolData.name);
                    item3Rating.setRating(clampScore(toolData.pts));
                } else {
                    item3.setVisibility(View.INVISIBLE);
                }

                result = count;
            }
        }
        return result;
    }

    /**
     * Limits a score to 0..5: -1 gives 0, 7.3 gives 5 and 3.5 stays 3.5.
     */
    private float clampScore(double score) {
        return score < 0 ? 0.0f : (score > 5 ? 5.0f : (float) score);
    }

}
