/*
 * Shows a two-page introductory guide that the user swipes through. Each page is one image
 * fragment, and a circle indicator shows the current position. The back key is swallowed while the
 * guide is shown.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.adapter.BaseViewPagerAdapter;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.GuideImageFragmentsManager;
import com.beldafen.mobile.client.uis.widgets.CircleViewPagerIndicator;

import java.util.ArrayList;

/**
 * 引导Activity
 */
public class GuideActivity extends BaseActivity {
	
	private ViewPager viewPager;
	private CircleViewPagerIndicator indicator;
	private BaseViewPagerAdapter pagerAdapter;
	
	/**
	 * Image resource ids, one per guide page, in display order.
	 */
	private ArrayList<Integer> guideImageIds = new ArrayList<Integer>();
	
	public GuideActivity() {
		// The list is filled in the constructor, before onCreate hands it to the fragments
		// manager.
		guideImageIds.add(R.drawable.g1);
		guideImageIds.add(R.drawable.g2);
	}

	/**
	 *  启动这个Activity的Launcher, 启动要显示的Activity.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, GuideActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (CircleViewPagerIndicator) findViewById(R.id.indicator);
		GuideImageFragmentsManager manager = new GuideImageFragmentsManager(this);
		manager.setList(guideImageIds);
		pagerAdapter = new BaseViewPagerAdapter(getSupportFragmentManager(), manager);
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		// The indicator is given the same count as the image list, so it shows one circle per
		// page.
		indicator.setTotal(guideImageIds.size());
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key, so the guide cannot be left by pressing back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
