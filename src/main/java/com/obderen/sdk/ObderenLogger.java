/*
 * Static wrappers over android.util.Log, one per level. Each passes the tag unchanged and turns
 * the message into a string first, so Log never receives null.
 */
package com.obderen.sdk;

import android.util.Log;

/**
 * Log calls of the SDK. A null message (e.g. an exception's getMessage()) is logged as "null".
 */
public class ObderenLogger {

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		// The throwable's stack trace is logged after the message.
		Log.e(tag, String.valueOf(msg), t);
	}
}
