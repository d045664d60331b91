/*
 * Reacts to the library-download finish broadcast. It copies the downloaded file into the app's
 * private lib directory under a fixed name, then stops the download service that registered this
 * receiver.
 */
package com.beldafen.mobile.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldafen.mobile.client.download.XwalkLibDownloadTask;
import com.beldafen.mobile.client.service.DownloadSoService;
import com.beldafen.mobile.client.tools.FileTools;

public class DownloadSoReceiver extends BroadcastReceiver {

	public static final String DOWNLOAD_SO_FINISH = "DOWNLOAD_SO_FINISH";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DOWNLOAD_SO_FINISH.equals(action)) {
			copySoAndStopService(context);
		}
	}

	private void copySoAndStopService(Context context) {
		// getDir creates the private directory if it is missing, so the copy target's parent
		// exists.
		String soPath = context.getDir("lib", Context.MODE_PRIVATE)
				.getAbsolutePath()
				+ "/libxwalkcore.so";
		FileTools.copyFile(XwalkLibDownloadTask.TARGET_FILE_PATH, soPath);
		Intent it = new Intent(context, DownloadSoService.class);
		// Stopping the service runs its onDestroy, which unregisters this receiver, so the copy
		// must happen first.
		context.stopService(it);
	}

}
