/*
 * Callback contract for SimpleAsyncTask: prepare, compute off the main thread, deliver.
 */
package com.beldafen.mobile.client.asyn;

public interface SimpleAsyncTaskInterface<D>
{
	
	/** 将要启动 **/
	public boolean onPreExecute();
	
	/** 异步执行 **/
	public D doInBackground();
	
	/** 后台执行结束后在主线程调用 **/
	public void onPostExecute(D result);
	
}
