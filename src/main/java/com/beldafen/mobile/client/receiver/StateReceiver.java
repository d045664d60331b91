/*
 * Provides broadcast-based change notices. The static helpers send a history or download change
 * action, and onReceive stamps the matching manager with the current time, reloading the history
 * first when history changed.
 */
package com.beldafen.mobile.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.tools.HomeHistoryManager;

public class StateReceiver extends BroadcastReceiver {

	public static final String HISTORYCHANGE = "com.beldafen.mobile.client.historychange";
	public static final String DOWNLOADCHANGE = "com.beldafen.mobile.client.downloadchange";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (HISTORYCHANGE.equals(intent.getAction())) {
			HomeHistoryManager.updata(context);
			HomeHistoryManager.get().setHistoryUpdataTime(
					System.currentTimeMillis());
		} else {
			DownloadManager.getInstance().setDownloadUpdata(
					System.currentTimeMillis());
		}
	}

	public static void updataHistory(Context context) {
		Intent intent = new Intent(HISTORYCHANGE);
		context.sendBroadcast(intent);
	}

	public static void updataDownload(Context context) {
		Intent intent = new Intent(DOWNLOADCHANGE);
		context.sendBroadcast(intent);
	}

}
