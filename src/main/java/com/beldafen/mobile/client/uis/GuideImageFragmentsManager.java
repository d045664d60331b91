/*
 * Builds guide image fragments lazily, one per position, caching each in the inherited map and
 * marking the last position as the end page.
 */
package com.beldafen.mobile.client.uis;

import com.beldafen.mobile.client.uis.fragments.GuideImageFragment;

public class GuideImageFragmentsManager extends BaseFragmentManagerImpl {

	public GuideImageFragmentsManager(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseFragment getItem(int position) {
		GuideImageFragment fragment = null;
		if (fragments.containsKey(position)) {
			fragment = (GuideImageFragment) fragments.get(position);
		}
		if (fragment == null) {
			fragment = new GuideImageFragment();
			fragment.setImageId((Integer) list.get(position));
			// With a count of 3, only position 2 gets the end flag.
			if (position == this.getCount() - 1) {
				fragment.setEnd(true);
			} else {
				fragment.setEnd(false);
			}
			fragments.put(position, fragment);
		}
		return fragment;
	}
}
