// Stand-in for the xl thread pool's settings (library not served).
package com.xl.threadpool;

public class ThreadPoolOptions {
	/** Which end of the sorted waiting queue is taken next. */
	public enum ExecutionOrder {
		FIFO, LIFO
	}

	private int priority = Thread.NORM_PRIORITY;
	private int size = 1;
	private int keep = 1;
	private long waitPeriod = 1000;
	private boolean replayFailTask = false;
	private ExecutionOrder executionOrder = ExecutionOrder.FIFO;

	/** Java thread priority of the workers. */
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** Most workers running at once. */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/** Workers kept alive while idle. */
	public int getKeep() {
		return keep;
	}

	public void setKeep(int keep) {
		this.keep = keep;
	}

	/** Ms an idle worker waits before it checks again or, above keep, retires. */
	public long getWaitPeriod() {
		return waitPeriod;
	}

	public void setWaitPeriod(long waitPeriod) {
		this.waitPeriod = waitPeriod;
	}

	/** Whether a task whose run() returned 2 is queued again. */
	public boolean isReplayFailTask() {
		return replayFailTask;
	}

	public void setReplayFailTask(boolean replayFailTask) {
		this.replayFailTask = replayFailTask;
	}

	public ExecutionOrder getExecutionOrder() {
		return executionOrder;
	}

	public void setExecutionOrder(ExecutionOrder executionOrder) {
		this.executionOrder = executionOrder;
	}
}
