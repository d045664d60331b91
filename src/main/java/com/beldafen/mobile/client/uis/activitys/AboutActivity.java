/*
 * Screen showing the app name and the client version, opened through launch from any Context.
 * onCreate sets the layout first, because the title bar and the version text are looked up in it;
 * the version line joins the app_name string and Tools.getClientVersionName with a space.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.tools.Tools;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

/**
 * About screen: the app name and version under a title bar.
 */
public class AboutActivity extends BaseActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((BackActionBar) findViewById(R.id.title)).setTitle(R.string.about);
		((TextView) findViewById(R.id.about_version)).setText(
				getString(R.string.app_name) + " " + Tools.getClientVersionName());
	}
}
