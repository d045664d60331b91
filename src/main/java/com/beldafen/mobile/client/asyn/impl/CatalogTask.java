/*
 * Downloads the catalog list and replaces the local catalog table with it. The table is cleared
 * and refilled only when the response parsed, so a network or parse failure leaves the old rows in
 * place. doInBackground returns null, and onPostExecute does nothing.
 */
package com.beldafen.mobile.client.asyn.impl;

import android.content.Context;

import com.beldafen.mobile.client.asyn.HttpAsyncTask;
import com.beldafen.mobile.client.beans.CatalogListBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.xl.http.bean.DataHull;

public class CatalogTask extends HttpAsyncTask<CatalogListBean>
{
	
	public CatalogTask(Context context)
	{
		super(context);
	}
	
	@Override
	public DataHull<CatalogListBean> doInBackground() {
		DataHull<CatalogListBean> dataHull = HttpApi.catalogList(0);
		if (dataHull.getDataType() == DataHull.DATA_PARSED)
		{
			// Clearing before saving replaces the whole table rather than merging.
			DBManager.getInstance().getCatalogDBHandler().clearAll();
			DBManager.getInstance().getCatalogDBHandler().saveAll(dataHull.getDataEntity());
		}
		return null;
	}
	
	@Override
	public void onPostExecute(int updateId, CatalogListBean resCatalogListBean) {
	}
	
	/**
	 * The netErr, netNull and dataNull overrides only delegate to HttpAsyncTask.
	 */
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
