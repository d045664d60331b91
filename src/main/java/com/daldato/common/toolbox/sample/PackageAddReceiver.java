/*
 * Broadcast receiver that passes each received broadcast to ToolboxManager.onPackageAddReceived,
 * which keeps only fresh installs and reports them.
 */
package com.daldato.common.toolbox.sample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldato.common.toolbox.ToolboxManager;

/**
 * 监听安装包广播, 用于跟踪安装数据<br>
 *
 */
public class PackageAddReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ToolboxManager.onPackageAddReceived(context, intent);
    }
}
