/*
 * Pass-through screen with no layout of its own: it starts MainTabsActivity, asks the running
 * instance to switch to the download tab, and finishes in the same onCreate, so it never stays on
 * the back stack.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.uis.BaseActivity;

/**
 * Opens the download list. DownloadFragment needs MainTabsActivity as its host, so this screen
 * brings the main screen forward on its download tab and closes at once.
 */
public class DownloadActivity extends BaseActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, DownloadActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainTabsActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running MainTabsActivity and drops the activities
		// above it, instead of stacking a second main screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// getInstance is null when no main screen exists yet; then no tab switch is made here and
		// only the started intent takes effect.
		if (MainTabsActivity.getInstance() != null) {
			MainTabsActivity.getInstance().jumpToTab(getString(R.string.tab_id_download));
		}
		finish();
	}
}
