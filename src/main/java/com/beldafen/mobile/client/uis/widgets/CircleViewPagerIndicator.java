/*
 * Page indicator drawn as dots on a canvas. setViewPager registers the view as the pager's page
 * listener and reads the current page; setTotal sets the dot count and triggers a new measure,
 * since the width depends on it. onPageSelected moves the filled dot; the scroll callbacks are
 * unused. total must be set for anything to show, as zero dots measure and draw as empty.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled. It follows the pager's page
 * changes itself; callers give only the page count.
 */
public class CircleViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private int total;
	private int current;

	public CircleViewPagerIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp in pixels: on a density-2 screen it is 8 px.
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		// Read now so the filled dot is right even when the pager is already past page 0.
		current = viewPager.getCurrentItem();
		invalidate();
	}

	public void setTotal(int total) {
		this.total = total;
		if (viewPager != null) {
			current = viewPager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Dots are spaced by one diameter.
		int width = (int) (total * 4 * radius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size unless the parent's spec is exact or caps it lower.
		// With 3 dots and radius 8 the content width is 3 * 32 = 96 px plus padding, and the
		// height 16 px plus padding.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = 4 * radius;
		// Centres the row: the first dot centre sits half the spare width plus half a step in.
		// With width 200, 3 dots and radius 8, step is 32 and x = (200 - 96) / 2 + 16 = 68, giving
		// centres 68, 100 and 132.
		float x = (getWidth() - total * step) / 2 + 2 * radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < total; i++) {
			// The current dot is opaque white; the others are white at alpha 0x66.
			paint.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
