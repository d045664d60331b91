// Stand-in for the xl HTTP library's constants (library not served): debug switch, request types, timeouts.
package com.xl.http;

public class HttpConstant {
	/** Set by the app; HttpTool logs requests and responses while it is true. */
	public static boolean isDebug = false;

	/** Request types of HttpParameter. */
	public static final int POST = 8193;
	public static final int GET = 8194;

	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 15000;
}
