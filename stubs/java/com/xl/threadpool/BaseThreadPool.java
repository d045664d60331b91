// Stand-in for the xl thread pool (library not served): a sorted waiting queue served by worker threads.
package com.xl.threadpool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Workers are started as tasks wait, up to the option's size; idle workers above keep retire after
 * waitPeriod. Before each take the queue is sorted with compareTo.
 */
public class BaseThreadPool {
	/** addNewTask codes. */
	public static final int TASK_RUNNING = 0;
	public static final int TASK_WAITING = 1;
	public static final int TASK_ADDED = 2;

	private final ThreadPoolOptions options;
	private final LinkedList<BaseTask> waitingTasks = new LinkedList<BaseTask>();
	private final List<BaseTask> runningTasks = new ArrayList<BaseTask>();
	private int workers;
	private int idleWorkers;

	BaseThreadPool(ThreadPoolOptions options) {
		this.options = options;
	}

	/** 0 if the task is running now, 1 if it is already waiting, 2 once it has been queued. */
	public synchronized int addNewTask(BaseTask task) {
		if (runningTasks.contains(task)) {
			return TASK_RUNNING;
		}
		if (waitingTasks.contains(task)) {
			return TASK_WAITING;
		}
		waitingTasks.add(task);
		if (waitingTasks.size() > idleWorkers && workers < Math.max(1, options.getSize())) {
			workers++;
			Thread worker = new Thread(new Runnable() {
				public void run() {
					work();
				}
			}, "BaseThreadPool-" + workers);
			worker.setPriority(options.getPriority());
			worker.setDaemon(true);
			worker.start();
		}
		notify();
		return TASK_ADDED;
	}

	/** Drops a waiting task; a running task stops through its own cancel flag. */
	public synchronized boolean removeTask(BaseTask task) {
		return waitingTasks.remove(task);
	}

	private void work() {
		while (true) {
			BaseTask task;
			synchronized (this) {
				boolean waited = false;
				while (waitingTasks.isEmpty()) {
					if (waited && workers > options.getKeep()) {
						workers--;
						return;
					}
					idleWorkers++;
					try {
						wait(options.getWaitPeriod());
					} catch (InterruptedException e) {
					}
					idleWorkers--;
					waited = true;
				}
				try {
					Collections.sort(waitingTasks);
				} catch (RuntimeException e) {
					// An inconsistent compareTo leaves the queue in its current order.
				}
				task = options.getExecutionOrder() == ThreadPoolOptions.ExecutionOrder.LIFO
						? waitingTasks.removeLast() : waitingTasks.removeFirst();
				if (task.isCancelled()) {
					continue;
				}
				runningTasks.add(task);
			}
			int result = 2;
			try {
				result = task.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			synchronized (this) {
				runningTasks.remove(task);
				if (result == 2 && options.isReplayFailTask() && !task.isCancelled()
						&& !waitingTasks.contains(task)) {
					waitingTasks.addFirst(task);
				}
			}
		}
	}
}
