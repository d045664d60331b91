/*
 * Runs startup work off the main thread, without a dialog. It creates the home-screen shortcut if
 * the preference asks for it, refreshes home history and records when that happened, then
 * initialises the download manager.
 */
package com.beldafen.mobile.client.asyn.impl;

import android.content.Context;

import com.beldafen.mobile.client.asyn.SimpleAsyncTask;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.tools.HomeHistoryManager;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.tools.UITools;

/** 初始化任务 **/
public class InitialiseTask extends SimpleAsyncTask<Void>
{
	public InitialiseTask(Context context)
	{
		super(context);
	}
	
	@Override
	public Void doInBackground()
	{
		if (PreferencesManager.getInstance().isCreateShortCutIcon())
		{
			UITools.createShortCutIcon(context);
		}
		
		// 更新历史记录
		HomeHistoryManager.updata(context);
		// The timestamp is written after HomeHistoryManager.updata has finished.
		HomeHistoryManager.get().setHistoryUpdataTime(
				System.currentTimeMillis());
		
		DownloadManager.getInstance().init();
		return null;
	}
	
	@Override
	public void onPostExecute(Void result)
	{
		
	}
}
