// Stand-in for the xl thread pool's task interface (library not served).
package com.xl.threadpool;

/**
 * A unit of work for BaseThreadPool. compareTo orders the waiting queue.
 */
public interface BaseTask extends Comparable<BaseTask> {
	/** Runs on a pool thread; 1 = success, 2 = failed or not run (replayed if the pool says so). */
	int run();

	void cancel();

	boolean isCancelled();
}
