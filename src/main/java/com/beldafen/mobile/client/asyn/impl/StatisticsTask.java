package com.beldafen.mobile.client.asyn.impl;

import android.content.Context;
import android.os.Bundle;

import com.beldafen.mobile.client.asyn.HttpAsyncTask;
import com.beldafen.mobile.client.beans.StartUpBean;
import com.xl.http.HttpConstant;
import com.xl.http.bean.BaseBean;
import com.xl.http.bean.DataHull;
import com.xlhttp.impl.HttpBaseParameter;
import com.xlhttp.impl.HttpParameter;
import com.xlhttp.impl.HttpTool;

import org.json.JSONObject;

/**
 * Sends a log string to a remote endpoint as a GET request whose type parameter is event_info and
 * whose json parameter is the log. The response is discarded, doInBackground returns null, and
 * onPostExecute does nothing.
 */
public class StatisticsTask extends HttpAsyncTask<BaseBean>
{

	private String logContent;

	public StatisticsTask(Context context, String log)
	{
		super(context);
		logContent = log;
	}

	@Override
	public DataHull<BaseBean> doInBackground()
	{
		upload(logContent);
		return null;
	}

	@Override
	public void onPostExecute(int updateId, BaseBean t1)
	{
	}

	/**
	 * Runs the request synchronously on the calling thread through a new HttpTool.
	 */
	private <T extends BaseBean, D> DataHull<T> sendRequest(
			HttpBaseParameter<T, D, ?> httpParameter)
	{
		HttpTool<T> handler = new HttpTool<T>();
		return handler.requsetData(httpParameter);
	}

	public void upload(String log)
	{
		String url = "http://applog.example/log.html";
		Bundle params = new Bundle();
		params.putString("type", "event_info");
		params.putString("json", log);

		HttpParameter<StartUpBean, JSONObject> httpParameter = new HttpParameter<StartUpBean, JSONObject>(
				url, params,
				HttpConstant.GET,
				null, 0);
		// The returned DataHull is ignored, so success and failure look the same to the caller.
		sendRequest(httpParameter);

	}

}
