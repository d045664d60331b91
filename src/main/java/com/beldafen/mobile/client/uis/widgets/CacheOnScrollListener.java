/*
 * Scroll listener for lists of images loaded through the shared ImageLoader instance; it does
 * nothing until that loader has been initialised.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses image loading while a list flings and resumes it when the list slows or stops.
 * Subclasses that override these methods call super.
 */
public class CacheOnScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			return;
		}
		if (scrollState == SCROLL_STATE_FLING) {
			imageLoader.pause();
		} else {
			// Both idle and touch scrolling resume loading, so images still load while the list is
			// dragged by a finger.
			imageLoader.resume();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
