/*
 * Requests startup data and reports completion through an optional callback. A delivered result
 * reports FINISHED. A network error, no network, or empty data reports UNFINISHED. The result
 * itself is never passed on. Any callback must be set before the task finishes, or the outcome is
 * lost.
 */
package com.beldafen.mobile.client.asyn.impl;

import android.content.Context;

import com.beldafen.mobile.client.asyn.HttpAsyncTask;
import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.xl.http.bean.DataHull;

public class StartUpTask extends HttpAsyncTask<StartUpBean>
{
	/**
	 * FINISHED and UNFINISHED are the only codes passed to StartUpTaskCallBack.onFinish.
	 */
	public static final int FINISHED = 1;
	public static final int UNFINISHED = 2;
	
	private StartUpTaskCallBack callBack;
	
	public StartUpTask(Context context)
	{
		super(context);
	}
	
	@Override
	public StartUpBean loadLocalData()
	{
		return null;
	}
	
	@Override
	public DataHull<StartUpBean> doInBackground()
	{
		
		return HttpApi.startUp(0);
	}
	
	@Override
	public void onPostExecute(int updateId, StartUpBean result)
	{
		// A null callback is allowed; the outcome is then ignored.
		if (callBack != null)
		{
			callBack.onFinish(FINISHED);
		}
	}
	
	@Override
	public void netErr(int updateId, String errMsg)
	{
		if (callBack != null)
		{
			callBack.onFinish(UNFINISHED);
		}
	};
	
	@Override
	public void netNull()
	{
		if (callBack != null)
		{
			callBack.onFinish(UNFINISHED);
		}
	}
	
	@Override
	public void dataNull(int updateId, String errMsg)
	{
		if (callBack != null)
		{
			callBack.onFinish(UNFINISHED);
		}
	}
	
	public StartUpTaskCallBack getCallBack()
	{
		return callBack;
	}
	
	public void setCallBack(StartUpTaskCallBack callBack)
	{
		this.callBack = callBack;
	}
	
	public interface StartUpTaskCallBack
	{
		public void onFinish(int type);
	}
	
}
