/*
 * Fetches the tag list and, only when it parsed, replaces the local tabs table. Failures leave the
 * previous rows. Error callbacks delegate to HttpAsyncTask.
 */
package com.beldafen.mobile.client.asyn.impl;

import android.content.Context;

import com.beldafen.mobile.client.asyn.HttpAsyncTask;
import com.beldafen.mobile.client.beans.TabsBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.xl.http.bean.DataHull;

public class TabsTask extends HttpAsyncTask<TabsBean>
{
	public TabsTask(Context context)
	{
		super(context);
	}
	
	@Override
	public DataHull<TabsBean> doInBackground() {
		DataHull<TabsBean> dataHull = HttpApi.tagList(0);
		
		if (dataHull.getDataType() == DataHull.DATA_PARSED)
		{
			// Clearing before saving replaces the whole table rather than merging.
			DBManager.getInstance().getTabsDBHandler().clearAll();
			DBManager.getInstance().getTabsDBHandler().saveAll(dataHull.getDataEntity());
		}
		return null;
	}
	
	@Override
	public void onPostExecute(int updateId, TabsBean result) {
	}
	
	@Override
	public void netErr(int updateId, String errMsg) {
		super.netErr(updateId, errMsg);
	}
	
	@Override
	public void netNull() {
		super.netNull();
	}
	
	@Override
	public void dataNull(int updateId, String errMsg) {
		super.dataNull(updateId, errMsg);
	}
}
