/*
 * Base for download tasks that adds a cancel flag and one static thread pool. The pool is
 * configured once in the static initializer and shared by every subclass instance.
 */
package com.qualator.global.duplayerloader.task;

import com.xl.threadpool.BaseTask;
import com.xl.threadpool.BaseThreadPool;
import com.xl.threadpool.ThreadPoolFactory;
import com.xl.threadpool.ThreadPoolOptions;

public abstract class DownloadBaseTask implements BaseTask {
  protected boolean isCancel = false;
  protected static final BaseThreadPool mThreadPool;

  static {
    ThreadPoolOptions options = new ThreadPoolOptions();
    options.setPriority(6);
    options.setSize(1);
    options.setKeep(1);
    options.setWaitPeriod(1000);
    options.setReplayFailTask(false);
    options.setExecutionOrder(ThreadPoolOptions.ExecutionOrder.FIFO);

    mThreadPool = ThreadPoolFactory.create(options);
  }

  public static BaseThreadPool getThreadpool() { return mThreadPool; }

  @Override
  public void cancel() {
    // The flag is set before the pool removal, so a task that is already running can still see it
    // through isCancelled.
    this.isCancel = true;
    if (mThreadPool != null)
      mThreadPool.removeTask(this);
  }

  @Override
  public boolean isCancelled() {
    return this.isCancel;
  }
}
