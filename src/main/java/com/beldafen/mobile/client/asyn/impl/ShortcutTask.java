/*
 * Fetches the shortcut game list and, if it parsed, replaces the local shortcut table with it.
 * Otherwise existing rows stay. doInBackground returns null, and onPostExecute does nothing.
 */
package com.beldafen.mobile.client.asyn.impl;

import android.content.Context;

import com.beldafen.mobile.client.asyn.HttpAsyncTask;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.xl.http.bean.DataHull;

public class ShortcutTask extends HttpAsyncTask<H5GameListBean>
{
	
	public ShortcutTask(Context context)
	{
		super(context);
	}
	
	@Override
	public DataHull<H5GameListBean> doInBackground() {
		DataHull<H5GameListBean> dataHull = HttpApi.shortcut(0);
		if (dataHull.getDataType() == DataHull.DATA_PARSED)
		{
			// Clearing before saving replaces the whole table rather than merging.
			DBManager.getInstance().getShortcutDBHandler().clearAll();
			DBManager.getInstance().getShortcutDBHandler().saveAll(dataHull.getDataEntity());
		}
		return null;
	}
	
	@Override
	public void onPostExecute(int updateId, H5GameListBean result) {
	}
}
