/*
 * Draws a horizontally scrolling strip of text tabs, one per ViewPager page, with a sliding
 * indicator bar under the current page and thin dividers between tabs. setPage must be called once
 * the pager has its adapter: it builds the tabs from the adapter's titles and installs the inner
 * listener. As the pager scrolls, that listener records the current position and fractional
 * offset, which onDraw uses to move the indicator between two tabs. When scrolling goes idle, the
 * listener marks the selected tab and scrolls the strip to it. Every pager callback is also
 * forwarded to an optional delegate listener.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.Utils;

public class PagerSlidingTab extends HorizontalScrollView {
    private ViewPager viewPager;
    private LinearLayout tabContainer;
    // 当前ViewPager的位置(对应第几个Fragment)
    private int currentPosition = 0;
    /**
     * Fraction from 0 up to 1 of the way from currentPosition toward the next page, as last
     * reported by onPageScrolled; 0 means the indicator sits exactly under one tab.
     */
    private float positionOffset = 0;
    private Paint indicatorPaint;
    private Paint dividerPaint;
    private int tabCount;
    private boolean tabsSized = false;
    private LinearLayout.LayoutParams tabLayoutParams;
    private int indicatorColor = 0xFF3F86CF;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand = false;
    /**
     * Pixels left visible before the selected tab when selectTab scrolls the strip, so part of the
     * previous tab stays in view.
     */
    private int scrollOffset = 52;
    private int dividerWidth = 1;
    /**
     * Scroll position last applied by selectTab, used to skip a scrollTo that would not move
     * anything.
     */
    private int lastScrollX = 0;
    private final PageChangeListener pageListener = new PageChangeListener();
    /**
     * Optional listener that receives every ViewPager callback after this view has handled it; may
     * be null.
     */
    public ViewPager.OnPageChangeListener delegatePageListener;

    public PagerSlidingTab(Context context) {
        super(context);
        initView(context);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by all three constructors: loads colors from resources, replacing the field defaults,
     * and adds the single LinearLayout that holds the tabs as the scroll view's only child.
     */
    private void initView(Context context) {
        Resources resources = context.getResources();
        indicatorColor = resources.getColor(R.color.v2_tab_indicator);
        dividerColor = resources.getColor(R.color.v2_tab_divider);
        setHorizontalScrollBarEnabled(false);

        // Zero width with weight 1 makes tabs share the container width equally; onMeasure applies
        // these params when expansion is on.
        tabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabContainer);

        setScrollContainer(false);
        // A ViewGroup skips onDraw by default; without this the indicator and dividers would never
        // be painted.
        setWillNotDraw(false);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

    }

    /**
     * Replaces any existing tabs with one per adapter page. The delegate is stored before the
     * adapter check, and an IllegalStateException is thrown if the pager has no adapter. Pages
     * with a null or empty title get the default title string.
     */
    public void setPage(ViewPager pager, ViewPager.OnPageChangeListener delegatePageListener) {
        this.viewPager = pager;
        this.delegatePageListener = delegatePageListener;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(pageListener);

        tabContainer.removeAllViews();
        // tabCount must be set before the loop because addTab divides the screen width by it.
        tabCount = pager.getAdapter().getCount();
        String defaultTitle = getResources().getString(R.string.toolbox_v2_tab_title_default);
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            if (TextUtils.isEmpty(title)) {
                title = defaultTitle;
            }
            addTab(i, title.toString());
        }
        // Expects the current item to have a tab, so the adapter needs at least one page here.
        tabContainer.getChildAt(pager.getCurrentItem()).setSelected(true);
        // Lets onMeasure size the new set of tabs again.
        tabsSized = false;
    }

    /**
     * The context must be an Activity, since the screen width is read through its WindowManager.
     * Each tab gets the screen width divided by tabCount: a 1080 px screen with 4 tabs gives 270
     * px per tab, and 210 px is used when tabCount is 0. Clicking a tab moves the pager to that
     * tab's position.
     */
    private void addTab(final int position, String title) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕宽度
        int width = dm.widthPixels;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        param.bottomMargin = 7;
        TextView tab = (TextView) View.inflate(getContext(), R.layout.v2_slidetab_text, null);
        tab.setText(Utils.checkTopicTitle(getContext(), title));
        int widthSpace = 210;
        if (tabCount > 0) {
            widthSpace = width / tabCount;
        }
        tab.setWidth(widthSpace);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        tabContainer.addView(tab, param);
    }

    /**
     * With a position offset, the indicator's edges are blended between the current and next tab:
     * current at 0..270, next at 270..540 and offset 0.25 give 67.5..337.5. The bar is inset 20 dp
     * on each side and runs from 7 dp to 4 dp above the bottom, so it is 3 dp tall.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped in the layout editor and before any tabs exist, since the child lookups below
        // would find nothing.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = this.getHeight();
        // draw indicator line
        indicatorPaint.setColor(indicatorColor);
        // default: line below current tab
        lastSelectedPosition = currentPosition;
        View currentTab = tabContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (positionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();
            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }
        canvas.drawRect(lineLeft + dip2px(getContext(), 20), height - dip2px(getContext(), 7), lineRight
                - dip2px(getContext(), 20), height - dip2px(getContext(), 4), indicatorPaint);

        // draw divider
        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of each tab except the last, inset 6 dp from top and
        // bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dip2px(getContext(), 6), tab.getRight(), height - dip2px(getContext(), 6),
                    dividerPaint);
        }
    }

    /**
     * Runs only when shouldExpand is set and the width is constrained. The first time the tabs
     * have a measured width, and only if their total fits in this view, each tab gets the weighted
     * params so the tabs stretch to fill the width. tabsSized keeps this from repeating until
     * setPage resets it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!shouldExpand || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        int myWidth = getMeasuredWidth();
        int childWidth = 0;
        for (int i = 0; i < tabCount; i++) {
            childWidth += tabContainer.getChildAt(i).getMeasuredWidth();
        }

        if (!tabsSized && childWidth > 0 && myWidth > 0) {
            if (childWidth <= myWidth) {
                for (int i = 0; i < tabCount; i++)
                    tabContainer.getChildAt(i).setLayoutParams(tabLayoutParams);
            }

            tabsSized = true;
        }
    }

    /**
     * Returning false means the strip does not scroll in response to its own touch events; its
     * scroll position is set by selectTab.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Marks only the tab at position as selected. It then scrolls so that tab's left edge plus
     * positionOffset pixels sits scrollOffset pixels from the left: a tab whose left is 540 with
     * offset 0 scrolls to 488.
     */
    private void selectTab(int position, int positionOffset) {
        int newScrollX = tabContainer.getChildAt(position).getLeft() + positionOffset;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (i == position) {
                tabContainer.getChildAt(i).setSelected(true);
            } else {
                tabContainer.getChildAt(i).setSelected(false);
            }
        }
        // The first tab at zero offset scrolls to 0 with no margin, since subtracting would give a
        // negative scroll.
        if (position > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Installed on the ViewPager by setPage; updates this view's drawing state and then forwards
     * each callback to delegatePageListener.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Stores where the pager is between pages and redraws, so the indicator follows the
            // drag.
            currentPosition = position;
            PagerSlidingTab.this.positionOffset = positionOffset;

            // update indicators
            invalidate();

            if (PagerSlidingTab.this.delegatePageListener != null) {
                PagerSlidingTab.this.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The strip is selected and scrolled only once scrolling has settled, not on every
            // frame.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                selectTab(viewPager.getCurrentItem(), 0);
                lastSelectedPosition = viewPager.getCurrentItem();
            }
            if (PagerSlidingTab.this.delegatePageListener != null) {
                PagerSlidingTab.this.delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (PagerSlidingTab.this.delegatePageListener != null) {
                PagerSlidingTab.this.delegatePageListener.onPageSelected(position);
            }
        }
    }

    int lastSelectedPosition = 0;

    /**
     * Converts dp to pixels, adding 0.5 so the cast rounds to the nearest value: 7 dp at density
     * 1.5 gives 10.5 + 0.5, which is 11.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 11 px at density 1.5 gives 7.33 + 0.5, which
     * truncates to 7.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
