/*
 * Broadcast receiver that passes each broadcast it receives straight to
 * ToolboxManager.onConnectiveReceived.
 */
package com.daldato.common.toolbox.sample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldato.common.toolbox.ToolboxManager;

/**
 * 监听网络状态变化广播
 *
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ToolboxManager.onConnectiveReceived(context, intent);
    }
}
