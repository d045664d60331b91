// Stand-in for the xl thread pool's factory (library not served).
package com.xl.threadpool;

public class ThreadPoolFactory {
	/** A new pool; null options give the defaults of ThreadPoolOptions. */
	public static BaseThreadPool create(ThreadPoolOptions options) {
		return new BaseThreadPool(options != null ? options : new ThreadPoolOptions());
	}
}
