/*
 * Base for HTTP tasks. start() consults onPreExecute and queues the task on the shared pool. run()
 * calls doInBackground on a pool thread and posts the resulting hull to the main thread, where
 * dispatch picks exactly one callback. Exceptions from doInBackground are wrapped in a new
 * DataHull carrying the message, so they are reported through dispatch rather than escaping to the
 * pool thread.
 */
package com.beldafen.mobile.client.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beldafen.mobile.client.tools.NetWorkTypeUtils;
import com.xl.http.bean.BaseBean;
import com.xl.http.bean.DataHull;

/**
 * Runs doInBackground on the pool and then makes exactly one callback on the main thread, unless
 * cancelled: null -> noUpdate, 259 with an entity -> onPostExecute, a connection failure -> netNull
 * or netErr, anything else -> dataNull.
 */
public abstract class HttpAsyncTask<T extends BaseBean>
		extends BaseTaskImpl
		implements HttpAsyncTaskInterface<T>
{
	protected Context context;
	private Handler handler;
	
	/** Safe on any thread: callbacks always go to the main looper. */
	public HttpAsyncTask(Context context)
	{
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
	}
	
	public void start()
	{
		// When onPreExecute returns false, the task is never queued and no callback follows.
		if (onPreExecute())
		{
			mThreadPool.addNewTask(this);
		}
	}
	
	@Override
	public boolean onPreExecute()
	{
		return true;
	}
	
	public int run()
	{
		// A task cancelled while it waited in the queue does no work and gets no callback.
		if (isCancel)
		{
			return 2;
		}
		DataHull<T> hull;
		try
		{
			hull = doInBackground();
		}
		catch (Throwable e)
		{
			hull = new DataHull<T>();
			hull.setMessage(e.toString());
		}
		final DataHull<T> result = hull;
		handler.post(new Runnable() {
			public void run() {
				// Checked again on the main thread, because cancel() may arrive after the
				// background work finished but before this post runs.
				if (!isCancel)
				{
					dispatch(result);
				}
			}
		});
		// Reports success to the pool even when doInBackground threw, since the failure is already
		// delivered through dispatch.
		return 1;
	}
	
	private void dispatch(DataHull<T> hull)
	{
		if (hull == null)
		{
			noUpdate();
		}
		else if (hull.getDataType() == DataHull.DATA_PARSED && hull.getDataEntity() != null)
		{
			onPostExecute(hull.getUpdateId(), hull.getDataEntity());
		}
		else if (hull.getDataType() == DataHull.CONNECT_FAILED)
		{
			if (NetWorkTypeUtils.isNetAvailable())
			{
				netErr(hull.getUpdateId(), hull.getMessage());
			}
			else
			{
				netNull();
			}
		}
		else
		{
			// A hull without a message uses its data type number as the error text.
			dataNull(hull.getUpdateId(), hull.getMessage() != null ? hull.getMessage()
					: String.valueOf(hull.getDataType()));
		}
	}
	
	/** Nothing local by default. */
	public T loadLocalData()
	{
		return null;
	}
	
	/** The request failed while a network is available. */
	public void netErr(int updateId, String errMsg)
	{
	}
	
	/** The request failed with no network. */
	public void netNull()
	{
	}
	
	/** The answer was empty, unparseable or without an entity. */
	public void dataNull(int updateId, String errMsg)
	{
	}
	
	/** doInBackground returned null. */
	public void noUpdate()
	{
	}
}
