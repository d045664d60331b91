/*
 * Shares the owning activity, the page data list and a position-keyed fragment cache among
 * subclasses.
 */
package com.beldafen.mobile.client.uis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the page data list and the fragments made from it, cached by position. Subclasses build
 * the fragment for a position in getItem.
 */
public abstract class BaseFragmentManagerImpl implements BaseFragmentManager {

	protected BaseActivity activity;
	/**
	 * Keyed by page position. setList does not clear it, so fragments built for an old list stay
	 * until destroy.
	 */
	protected Map<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();
	protected List<?> list;

	public BaseFragmentManagerImpl(BaseActivity activity) {
		this.activity = activity;
	}

	public void setList(List<?> list) {
		this.list = list;
	}

	/**
	 * One page per list entry; no list means no pages.
	 */
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public void destroy() {
		fragments.clear();
	}
}
