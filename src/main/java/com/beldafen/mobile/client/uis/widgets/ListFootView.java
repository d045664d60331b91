/*
 * Footer for a list that shows one of three states: loading, refresh or finished. The show methods
 * switch between the states, and isFinish reads the state back from visibility.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.tools.UITools;

public class ListFootView extends LinearLayout {

	private View loadingLayout, refreshLayout, finishLayout;

	public ListFootView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListFootView(final Context context) {
		super(context);
		init(context);
	}

	protected void init(final Context context) {
		// The layout is inflated without a parent and then added, so it becomes this view's only
		// child.
		final View view = UITools.inflate(context, R.layout.listview_foot, null);
		loadingLayout = view.findViewById(R.id.loading_layout);
		refreshLayout = view.findViewById(R.id.refresh_layout);
		finishLayout = view.findViewById(R.id.finish_layout);
		addView(view);
	}

	public void showLoading() {
		loadingLayout.setVisibility(VISIBLE);
		// Hidden states use INVISIBLE, so the footer keeps the same height in every state.
		refreshLayout.setVisibility(INVISIBLE);
		finishLayout.setVisibility(INVISIBLE);
	}

	public void showRefresh() {
		loadingLayout.setVisibility(INVISIBLE);
		refreshLayout.setVisibility(VISIBLE);
		finishLayout.setVisibility(INVISIBLE);
	}

	public void showFinish() {
		loadingLayout.setVisibility(INVISIBLE);
		refreshLayout.setVisibility(INVISIBLE);
		finishLayout.setVisibility(VISIBLE);
	}

    public boolean isFinish() {
        return finishLayout.getVisibility() == VISIBLE;
    }

	/**
	 * After this call, any show method or isFinish throws a NullPointerException, so destroy must
	 * be the last call made on the footer.
	 */
	public void destroy() {
		loadingLayout = null;
		refreshLayout = null;
		finishLayout = null;
		removeAllViewsInLayout();
	}
}
