/*
 * Base activity that gives each screen a Gson instance, initializes the image cache on creation,
 * drops cached bitmaps whenever it pauses, and records whether it has been destroyed.
 */
package com.beldafen.mobile.client.uis;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.xl.cache.CacheMannager;

public class BaseActivity extends FragmentActivity {

	private boolean activityDestroyed;

	public Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		CacheMannager.init(this, null);//初始化图片缓存系统

		activityDestroyed = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		CacheMannager.getInstance().clearCacheBitmap();
	}

	@Override
	protected void onDestroy() {
		// Set before the superclass call, so the flag already reads true during teardown.
		activityDestroyed = true;
		super.onDestroy();
	}

	public boolean isActivityDestroyed() {
		return activityDestroyed;
	}
}
