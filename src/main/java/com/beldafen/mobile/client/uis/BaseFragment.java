/*
 * Tracks whether a fragment counts as selected, with onStart and onStop driving that state, and
 * turns each change into an onFragmentSelected or onFragmentUnSelected call. These callbacks fire
 * only once the host activity is created; a selection made earlier is delivered from
 * onActivityCreated. Clearing cached bitmaps on pause matches BaseActivity.
 */
package com.beldafen.mobile.client.uis;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.xl.cache.CacheMannager;

public class BaseFragment extends Fragment {

    private boolean activityCreated;
    private boolean fragmentSelected = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activityCreated = true;

        // Delivers a selection made before the activity existed, which setFragmentSelected skipped
        // at that time.
        if (fragmentSelected) {
            onFragmentSelected();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheMannager.getInstance().clearCacheBitmap();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset so that selection changes after detaching fire no callbacks.
        activityCreated = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        setFragmentSelected(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        setFragmentSelected(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 当前fragment被选中为可视
     */
    protected synchronized void onFragmentSelected() {

    }

    /**
     * 当前fragment已经不在选中为可视状态,被隐藏
     */
    protected synchronized void onFragmentUnSelected() {

    }

    public boolean isFragmentSelected() {
        return fragmentSelected;
    }

    public synchronized void setFragmentSelected(boolean isFragmentSelected) {


        // Only a change of state fires a callback, so calling with true twice gives a single
        // onFragmentSelected.
        if (fragmentSelected != isFragmentSelected) {
            fragmentSelected = isFragmentSelected;
            //true 为选中状态
            if (isFragmentSelected) {
                if (activityCreated) {
                    onFragmentSelected();
                }
            } else {
                if (activityCreated) {
                    onFragmentUnSelected();
                }
            }
        }
    }

    public void setActivityCreated(boolean isActivityCreated) {
        activityCreated = isActivityCreated;
    }

    protected boolean isActivityCreated() {
        return activityCreated;
    }

}
