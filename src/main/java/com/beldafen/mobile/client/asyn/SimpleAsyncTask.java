/*
 * Runs a task on the shared pool from BaseTaskImpl, optionally with a loading dialog. start shows
 * the dialog on the main thread, then queues the task. The pool later calls run, which posts
 * onPreExecute to the main thread, calls doInBackground on the current thread, and posts
 * onPostExecute back. Each step checks isCancel. The dialog is closed on every exit path.
 */
package com.beldafen.mobile.client.asyn;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.uis.widgets.LoadingDialog;

public abstract class SimpleAsyncTask<T>
		extends BaseTaskImpl
		implements SimpleAsyncTaskInterface<T>
{
	private LoadingDialog loadingDialog;
	/**
	 * Only the two-argument constructor can turn this on, so tasks built with the one-argument
	 * constructor never show the dialog.
	 */
	private boolean showDialog = false;
	public Context context;
	/**
	 * Bound to the main looper, so runnables posted from a pool thread run on the UI thread.
	 */
	private Handler handler;
	
	public SimpleAsyncTask(Context context)
	{
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
	}
	
	public SimpleAsyncTask(Context context, boolean dialog)
	{
		this.context = context;
		showDialog = dialog;
		handler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Returns 2 on every path, including after an exception. onPreExecute is only posted when this
	 * runs off the main thread, so doInBackground does not wait for it, and its boolean result is
	 * not read.
	 */
	public final int run()
	{
		try
		{
			// 预处理数据
			runOnMainThread(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});
			
			if (!isCancel)
			{
				// 开始下载数据
				final T result = doInBackground();
				
				if (!isCancel)
				{
					// 下载数据结束
					runOnMainThread(new Runnable() {
						public void run() {
							// isCancel is checked again here because the task may be cancelled
							// between posting this runnable and its running.
							if (!isCancel)
							{
								onPostExecute(result);
							}
							dismissLoadingDialog();
						}
					});
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 2;
		}
		finally
		{
			// Closing the dialog here as well covers an exception or cancellation, where the
			// posted runnable never runs. A second dismiss does nothing, because of the isShowing
			// guard.
			dismissLoadingDialog();
		}
		
		return 2;
	}
	
	@Override
	public boolean onPreExecute()
	{
		return true;
	}
	
	private void runOnMainThread(Runnable runnable)
	{
		// Runs inline when already on the main thread; otherwise it only posts, so the caller does
		// not wait for the runnable.
		if (Thread.currentThread() != Looper.getMainLooper().getThread())
		{
			handler.post(runnable);
		}
		else
		{
			runnable.run();
		}
	}
	
	/**
	 * The dialog is requested before the task is queued, so it is normally visible before the
	 * background work starts.
	 */
	public synchronized void start()
	{
		runOnMainThread(new Runnable() {
			public void run() {
				showLoadingDialog();
			}
		});
		mThreadPool.addNewTask(this);
	}
	
	private void showLoadingDialog()
	{
		if (showDialog)
		{
			// A new dialog is built only when none is showing, so repeated start calls do not
			// stack dialogs.
			if (loadingDialog == null || !loadingDialog.isShowing())
			{
				loadingDialog = new LoadingDialog(context,
						R.string.dialog_loading);
				// A dialog is shown only for a live Activity context. An application context or a
				// finishing Activity gets no dialog, and a failing show is only logged.
				if (context instanceof Activity
						&& !((Activity) context).isFinishing()
						&& !context.isRestricted())
				{
					try
					{
						loadingDialog.show();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void dismissLoadingDialog()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			// 关闭提示框
			runOnMainThread(new Runnable() {
				public void run() {
					try
					{
						loadingDialog.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
	
}
