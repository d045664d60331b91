/*
 * Keeps the shared download queue in step with system state. A locale change stops every download
 * and kills the process. A connectivity change stops or resumes all downloads, based on network
 * type and a stored preference.
 */
package com.beldafen.mobile.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.tools.NetWorkTypeUtils;
import com.beldafen.mobile.client.tools.PreferencesManager;

public class NetStateReceiver extends BroadcastReceiver {

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
			// 系统语言切换时停止下载并结束进程
			DownloadManager.getInstance().stopAllDownload();
			// Killing this process's own pid ends it at once, so the downloads must already be
			// stopped on the line above.
			Process.killProcess(Process.myPid());
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
				.getAction())) {
			// 判断网络是否可用
			NetworkInfo networkInfo = NetWorkTypeUtils
					.getAvailableNetWorkInfo();
			// A null info means no usable network, which the final else handles by stopping
			// everything.
			if (networkInfo != null) {
				boolean isNotWifi = !NetWorkTypeUtils.isWifi();
				// On a mobile network the stored preference decides: true resumes all downloads
				// and false stops them, while Wi-Fi always resumes.
				if (isNotWifi) {
					// 流量网络状态
					if (PreferencesManager.getInstance().isNetDownloadRemind()) {
						// 设置允许下载
						DownloadManager.getInstance().resumeAllDownload();
					} else {
						// 流量网络不下载
						DownloadManager.getInstance().stopAllDownload();
					}
				} else {
					// wifi网络状态
					DownloadManager.getInstance().resumeAllDownload();
				}
			} else {
				// 无网络连接
				DownloadManager.getInstance().stopAllDownload();
			}
		}
	}
}
