/*
 * Dialog whose content view is built in code: a row holding a ProgressBar and a message TextView,
 * padded by 16 dp. It can't be closed by back or outside touches, so the code that shows it must
 * call dismiss.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Untitled dialog with a spinner and a message, shown while a task runs. It cannot be cancelled;
 * the task dismisses it.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int messageId) {
		super(context);
		// requestWindowFeature must come before setContentView; the platform refuses window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		// 16 dp in pixels: on a density-3 screen this is 48 px.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView message = new TextView(context);
		// Left padding only, to separate the text from the spinner.
		message.setPadding(padding, 0, 0, 0);
		message.setText(messageId);
		layout.addView(message);
		setContentView(layout);
	}
}
