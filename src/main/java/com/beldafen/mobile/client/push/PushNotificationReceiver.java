/*
 * Handles taps on push notifications. It reads the PushBean extra, reports the click, and for
 * messages with at == 1 opens PlayActivity, passing true when MainTabsActivity has no instance.
 */
package com.beldafen.mobile.client.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldafen.mobile.client.beans.PushBean;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;

public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, such as one from an intent without a pushBean extra, is caught and
        // printed, so a bad tap does nothing.
        try {
            PushBean pushBean = intent.getParcelableExtra("pushBean");
            StatisticsTool.get().pushClick(context, pushBean.getId(), pushBean.getName(), pushBean.getPlayUrl(), pushBean.getTagId());
            if (pushBean.getAt() == 1) {
                if (MainTabsActivity.getInstance() == null) {
                    PlayActivity.launch(context, pushBean, true);
                } else {
                    PlayActivity.launch(context, pushBean, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
