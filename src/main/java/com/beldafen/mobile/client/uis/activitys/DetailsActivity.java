/*
 * Declares an activity that adds nothing to the BaseActivity it extends.
 */
package com.beldafen.mobile.client.uis.activitys;

import com.beldafen.mobile.client.uis.BaseActivity;

public class DetailsActivity extends BaseActivity {

}
