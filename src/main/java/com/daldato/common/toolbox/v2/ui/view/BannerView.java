/*
 * Shows up to five banners of a topic in a ViewPager that loops without end and moves on every
 * 4000 ms. setTopic runs init once, which inflates the layout and wires up the pager, adapter and
 * indicator row. It then filters the topic's banners, refills the adapter and notifies it. With
 * two or more banners the adapter reports Integer.MAX_VALUE pages and maps each page to a banner
 * by modulo, so the pager can scroll either way. A Handler drives the auto-advance, and touch
 * events, onResume and onPause start and stop it through the shared autoScrollEnabled and
 * touchActive flags.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.activity.ToolboxPagerAdapter;
import com.daldato.common.toolbox.v2.ToolBannerData;
import com.daldato.common.toolbox.v2.ToolTopic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends IToolView {

    /**
     * Upper bound on banners shown; setTopic copies at most this many into the adapter, which also
     * caps the indicator dots.
     */
    private final int maxBanners = 5;

    private final int layoutRes = R.layout.v2_toolbox_banner_big;

    BannerPagerAdapter adapter;

    ViewPager viewPager;

    LinearLayout indicatorLayout;

    private boolean initialized = false;

    /**
     * Last page index from onPageSelected, in the virtual range of getCount. While it is 0,
     * notifyDataSetChanged picks a start page near the middle, and a click resolves its banner
     * from this value.
     */
    int currentPosition = 0;

    private DisplayImageOptions displayOptions;

    private View emptyView;

    /**
     * A handler message schedules the next advance only while this is true and touchActive is
     * false; dispatchTouchEvent sets both.
     */
    private boolean autoScrollEnabled = true;

    private boolean touchActive = false;

    private List<ToolBannerData> banners = new ArrayList<ToolBannerData>(maxBanners);

    public BannerView(Context context) {
        super(context);

        mContext = context;
    }

    /**
     * Message 0 moves the pager one page forward with animation and, if still allowed, queues the
     * next message 0 for 4000 ms later. Message 1 only queues that message 0, so it starts the
     * cycle without moving a page. Both use viewPager, which exists only after setTopic has run
     * init.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                if (autoScrollEnabled && !touchActive) {
                    sendEmptyMessageDelayed(0, 4000);
                }
            } else if (msg.what == 1) {
                if (autoScrollEnabled && !touchActive) {
                    sendEmptyMessageDelayed(0, 4000);
                }
            }
        }
    };

    @Override
    public int getViewType() {
        return IToolView.VIEW_TYPE_BANNER;
    }

    @Override
    public int setTopic(ToolTopic topic) {
        // For a banner topic the base class returns the raw banner count, and only a positive
        // count goes on to filtering.
        int ret = super.setTopic(topic);
        if (ret > 0) {
            init();

            // Keeps group banners and banners for apps not yet installed, so ret can fall to 0,
            // which makes createView discard this view.
            banners = filterInstallBanner(mContext, topic.banners);

            int count = banners.size();
            if (count > 0) {
                // For example 7 remaining banners give count 5, and the adapter gets the first
                // five in list order.
                count = Math.min(maxBanners, banners.size());

                adapter.clearBanners();
                for (int i = 0; i < count; i++) {
                    ToolBannerData banner = banners.get(i);

                    adapter.addBanner(banner);
                }

                emptyView.setVisibility(count > 0 ? GONE : VISIBLE);
                viewPager.setVisibility(count > 0 ? VISIBLE : GONE);

                // This runs only after at least one banner was added, so getRealCount is nonzero
                // for the modulo in the adapter's notifyDataSetChanged and getBanner.
                adapter.notifyDataSetChanged();
            }

            ret = count;
        }

        return ret;
    }

    /**
     * The body runs once per view, and later setTopic calls reuse the inflated layout and adapter.
     * One default drawable covers loading, an empty URI and failure; images decode as RGB_565 and
     * are cached on disk but not in memory.
     */
    private void init() {
        if (!initialized) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.v2_default_banner)
                    .showImageForEmptyUri(R.drawable.v2_default_banner)
                    .showImageOnFail(R.drawable.v2_default_banner).bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(false).cacheOnDisk(true).build();

            inflate(mContext, layoutRes, this);

            bindViews();

            initialized = true;
        }
    }

    private void bindViews() {
        emptyView = this.findViewById(R.id.emptyview);

        // The adapter keeps this list as its own banners field, which clearBanners and addBanner
        // change in place; it is a different list from this view's banners field.
        adapter = new BannerPagerAdapter(mContext, R.layout.toolbox_banner_big_item,
                new ArrayList<ToolBannerData>());
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        indicatorLayout = (LinearLayout) this.findViewById(R.id.indicator);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Maps the virtual page to a dot index, e.g. page 1073741827 with 5 banners selects
            // dot 2.
            position = position % adapter.getRealCount();

            int count = indicatorLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = indicatorLayout.getChildAt(i);
                child.setSelected(i == position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    class BannerPagerAdapter extends ToolboxPagerAdapter implements View.OnClickListener {
        private Context context;

        private List<ToolBannerData> banners;

        @Override
        public Object getItem(int position) {
            return getBanner(position);
        }

        public BannerPagerAdapter(Context context, int resourceId, List<ToolBannerData> datas) {
            super(context, resourceId, datas);

            this.context = context;
            banners = datas;
        }

        @Override
        public void bindView(View view, int position) {
            view.setOnClickListener(this);

            ImageView contentView = (ImageView) view;
            ToolBannerData banner = getBanner(position);
            ImageLoader.getInstance().displayImage(banner.imageUrl, contentView,
                    displayOptions);
        }

        public void clearBanners() {
            banners.clear();
        }

        public void addBanner(ToolBannerData data) {
            banners.add(data);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Dots are rebuilt on every notify and inflated only for two or more banners, so a
            // single banner shows none.
            indicatorLayout.removeAllViews();

            int count = getRealCount();

            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    View.inflate(context, R.layout.v2_toolbox_banner_indicator, indicatorLayout);
                }
            }

            // Start near the middle of the virtual range so the pager can scroll both ways
            if (currentPosition == 0) {
                // The modulo binds before the subtraction, so the start is the largest multiple of
                // count not above Integer.MAX_VALUE / 2. With 5 banners, 1073741823 % 5 = 3 gives
                // page 1073741820, which getBanner maps to banner 0.
                viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % count);
            } else {
                viewPager.setCurrentItem(currentPosition);
            }
        }

        @Override
        public void onClick(View v) {
            // The clicked banner comes from the selected page, not from the view; getBanner
            // reduces the virtual index by modulo.
            ToolBannerData tbd = getBanner(currentPosition);
            handleBannerClick(mTopic, tbd);
        }

        public int getRealCount() {
            return super.getCount();
        }

        @Override
        public int getCount() {
            int count = getRealCount();
            // With two or more banners the pager sees Integer.MAX_VALUE pages and can loop; a
            // single banner stays one page.
            if (count > 1) {
                count = Integer.MAX_VALUE;
            }
            return count;
        }

        public ToolBannerData getBanner(int position) {
            // Any page index maps back into the list, e.g. page 7 with 3 banners gives banner 1.
            position = position % getRealCount();
            return (ToolBannerData) super.getItem(position);
        }
    }

    /**
     * A press or a drag stops auto-scroll. On release, or on a cancel when a parent takes the
     * gesture, the queue is cleared and message 1 re-arms it, so the next advance comes 4000 ms
     * after lifting.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            autoScrollEnabled = false;
            touchActive = true;
            autoScrollHandler.removeCallbacksAndMessages(null);
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            autoScrollEnabled = true;
            touchActive = false;
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessage(1);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // The down event already emptied the queue, and with autoScrollEnabled false no
            // message would reschedule, so a drag keeps auto-scroll stopped until release.
            autoScrollEnabled = false;
            touchActive = false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        // sendEmptyMessageAtTime takes an absolute uptimeMillis, so 4000 is a moment soon after
        // boot. Message 1 is handled as soon as the looper reaches it and queues the first advance
        // 4000 ms on.
        autoScrollHandler.sendEmptyMessageAtTime(1, 4000);
    }

    @Override
    public void onPause() {
        // Removing every message stops the cycle until onResume or a touch release sends message 1
        // again.
        autoScrollHandler.removeCallbacksAndMessages(null);
    }
}
