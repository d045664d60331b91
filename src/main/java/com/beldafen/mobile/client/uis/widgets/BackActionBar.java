/*
 * Title bar view made from layout XML: the constructor inflates back_actionbar into itself, keeps
 * the title TextView and registers itself as the back button's click listener. Both setTitle
 * overloads rely on titleText set in initViews.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.tools.UITools;

/**
 * Title bar with a back button that finishes the activity showing it.
 */
public class BackActionBar extends RelativeLayout implements View.OnClickListener {

	private TextView titleText;

	public BackActionBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		UITools.inflate(getContext(), R.layout.back_actionbar, this, true);
		titleText = (TextView) findViewById(R.id.actionbar_title);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		setBackgroundResource(R.drawable.title_bg);
	}

	public void setTitle(int resId) {
		titleText.setText(resId);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	@Override
	public void onClick(View v) {
		// The view's context may not be an Activity (for example a wrapped context); then the back
		// button does nothing.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}
}
