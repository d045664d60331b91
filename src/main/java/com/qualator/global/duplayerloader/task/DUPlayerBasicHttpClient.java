/*
 * Shared HTTP constants: charset, user-agent text, buffer size, timeouts, connection limits and
 * retry count, available to anything that implements this interface.
 */
package com.qualator.global.duplayerloader.task;

public abstract interface DUPlayerBasicHttpClient {
  public static final String CHARSET = "UTF-8";
  public static final String USERAGENT = "Android client";
  public static final int SOCKET_BUFFER_SIZE = 8192;
  public static final int CONNECTION_TIMEOUT = 2000;
  public static final int SOCKET_TIMEOUT = 2000;
  public static final int MAX_CONNECTIONS = 30;
  public static final int CONN_PER_ROUTE_MAX = 30;
  public static final int TIMEOUT = 3000;
  public static final int RETRY_COUNT = 3;
}
