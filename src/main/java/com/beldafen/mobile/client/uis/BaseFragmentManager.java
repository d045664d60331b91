/*
 * Contract for supplying fragments by position, with a count and a destroy hook.
 */
package com.beldafen.mobile.client.uis;

public interface BaseFragmentManager {
	public BaseFragment getItem(int position);

	public int getCount();
	
	public void destroy();
}
