/*
 * Runs the library download in the background and ties it to connectivity. On create it registers
 * a receiver that starts the download on Wi-Fi and pauses it otherwise, plus a finish receiver
 * that copies the file and stops this service. Each start command either re-announces completion
 * or starts the download. Destruction pauses the download and unregisters both receivers.
 */
package com.beldafen.mobile.client.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.beldafen.mobile.client.download.XwalkLibDownloadManager;
import com.beldafen.mobile.client.receiver.DownloadSoReceiver;
import com.beldafen.mobile.client.tools.NetWorkTypeUtils;

public class DownloadSoService extends Service {

	private XwalkLibDownloadManager downloadManager;

	/**
	 * Calls downloadManager, so it relies on onCreate assigning that field before this receiver is
	 * registered.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (NetWorkTypeUtils.isWifi()) {
					downloadManager.start();
				} else {
					downloadManager.pause();
				}
			}
		}

	};

	private DownloadSoReceiver soReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		downloadManager.pause();

		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(soReceiver);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		downloadManager = XwalkLibDownloadManager.getInstance();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(DownloadSoReceiver.DOWNLOAD_SO_FINISH);
		soReceiver = new DownloadSoReceiver();
		registerReceiver(soReceiver, filter1);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When the download has already finished, no new download starts; the manager is asked to
		// send its broadcast instead.
		if (downloadManager.isDownloadFinished()) {
			downloadManager.sendBroadcast();
		} else {
			downloadManager.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
