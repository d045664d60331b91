/*
 * Single-method listener with no arguments; the callee must query the cache itself.
 */
package com.obderen.sdk;

/**
 * Called on the UI thread after each attempt to fill a banner cache.
 */
public interface CacheCallback {
	void doCallback();
}
