/*
 * Base for tasks with progress reporting. execute calls onPreExecute on the caller's thread, then
 * queues the task. run performs doInBackground on the pool thread and posts the result to the main
 * thread. The inherited isCancel flag gates both progress and result delivery.
 */
package com.beldafen.mobile.client.asyn;

import android.os.Handler;
import android.os.Looper;

public abstract class UpdateBaseAsyncTask<Progress, Result> extends BaseTaskImpl
{
	private Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * 任务执行
	 */
	public final void execute()
	{
		// onPreExecute runs synchronously on the caller before queuing, so it may touch views only
		// if execute is called on the UI thread.
		onPreExecute();
		mThreadPool.addNewTask(this);
	}
	
	/** 在执行doinbackgroud之前调用 **/
	public void onPreExecute()
	{
		
	}
	
	/**
	 * 子线程作业完成
	 */
	public void onPostExecute(Result result)
	{
		// Marking the task cancelled after the result drops any later publishProgress calls.
		// Subclasses that override this must call super to keep that.
		isCancel = true;
	};
	
	/** doInbackgroud在执行的时候，调用该函数刷新进度条 **/
	public void onProgressUpdate(Progress... values)
	{
		
	}
	
	/**
	 * Progress is posted to the main thread and dropped once isCancel is set.
	 */
	public final void publishProgress(final Progress... values)
	{
		if (!isCancel)
		{
			runOnMainThread(new Runnable() {
				public void run() {
					onProgressUpdate(values);
				}
			});
			
		}
	}
	
	private void runOnMainThread(Runnable runnable)
	{
		if (Thread.currentThread() != Looper.getMainLooper().getThread())
		{
			handler.post(runnable);
		}
		else
		{
			runnable.run();
		}
	}
	
	/** 在此方法中处理耗时操作 **/
	public abstract Result doInBackground();
	
	/**
	 * Returns 1 when doInBackground ran and 2 when the task was cancelled before starting.
	 */
	public int run()
	{
		if (!isCancel)
		{
			final Result result = doInBackground();
			runOnMainThread(new Runnable() {
				public void run() {
					// 下载数据结束
					if (!isCancel)
					{
						onPostExecute(result);
					}
				}
			});
			
			return 1;
		}
		return 2;
	}
	
}
