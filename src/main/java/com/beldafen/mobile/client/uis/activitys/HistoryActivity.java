/*
 * Screen for the play history, opened through launch. It shows the back title bar and hosts a
 * single HistoryFragment in the history_content container.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.fragments.HistoryFragment;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

/**
 * Play history screen: a title bar over the HistoryFragment.
 */
public class HistoryActivity extends BaseActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, HistoryActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first: the title bar lookup and the fragment container both come
		// from it.
		setContentView(R.layout.activity_history);
		((BackActionBar) findViewById(R.id.title)).setTitle(R.string.history_title);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.history_content, new HistoryFragment()).commit();
		}
	}
}
