/*
 * Feeds a ViewPager from a BaseFragmentManager: the page count and each page's fragment come from
 * that manager, and FragmentStatePagerAdapter adds and removes them as pages change. destroy hands
 * cleanup on to the same manager.
 */
package com.beldafen.mobile.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.beldafen.mobile.client.uis.BaseFragmentManager;

public class BaseViewPagerAdapter extends FragmentStatePagerAdapter {
	BaseFragmentManager fragmentManager;

	public BaseViewPagerAdapter(FragmentManager fm, BaseFragmentManager fragmentManager) {
		super(fm);
		this.fragmentManager = fragmentManager;
	}

	@Override
	public Fragment getItem(int pos) {
		return fragmentManager.getItem(pos);
	}

	@Override
	public int getCount() {
		return fragmentManager.getCount();
	}

	public void destroy() {
		fragmentManager.destroy();
	}

	public BaseFragmentManager getFragmentManager() {
		return fragmentManager;
	}
}
