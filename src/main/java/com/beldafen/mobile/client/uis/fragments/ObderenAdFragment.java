/*
 * Declares an empty support-library Fragment subclass with no views or behavior of its own.
 */
package com.beldafen.mobile.client.uis.fragments;

import android.support.v4.app.Fragment;

public class ObderenAdFragment extends Fragment {

}
