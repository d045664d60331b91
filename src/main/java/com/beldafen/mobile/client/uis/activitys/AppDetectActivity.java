/*
 * Shows a short toast message and finishes straight away in onCreate, so the activity never stays
 * on screen.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.beldafen.mobile.client.tools.UITools;

public class AppDetectActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UITools.showToast(this, "Hehe");
        finish();
    }
}
