/*
 * Gives background tasks shared cancellation and ordering. The static block configures the single
 * pool once, when the class first loads, and every subclass then queues itself on it.
 */
package com.beldafen.mobile.client.asyn;

import com.xl.threadpool.BaseTask;
import com.xl.threadpool.BaseThreadPool;
import com.xl.threadpool.ThreadPoolFactory;
import com.xl.threadpool.ThreadPoolOptions;

/**
 * Base of the app's background tasks. They share one pool, separate from the download pool; failed
 * tasks are not replayed, since SimpleAsyncTask always returns 2.
 */
public abstract class BaseTaskImpl implements BaseTask
{
	/** Set on the main thread, read on the pool threads. */
	protected volatile boolean isCancel = false;
	
	protected static final BaseThreadPool mThreadPool;
	
	static
	{
		ThreadPoolOptions options = new ThreadPoolOptions();
		options.setPriority(6);
		options.setSize(5);
		options.setKeep(1);
		options.setWaitPeriod(1000);
		options.setReplayFailTask(false);
		options.setExecutionOrder(ThreadPoolOptions.ExecutionOrder.FIFO);
		mThreadPool = ThreadPoolFactory.create(options);
	}
	
	@Override
	public void cancel()
	{
		// The flag is set before removal, so a run already under way on a pool thread can still
		// see it and skip its remaining work or callback.
		isCancel = true;
		mThreadPool.removeTask(this);
	}
	
	@Override
	public boolean isCancelled()
	{
		return isCancel;
	}
	
	@Override
	public int compareTo(BaseTask another)
	{
		// All tasks compare equal, so the pool's FIFO setting alone decides their order.
		return 0;
	}
}
