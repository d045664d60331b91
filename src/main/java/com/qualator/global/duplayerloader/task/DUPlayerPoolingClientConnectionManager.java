/*
 * Builds a fresh HttpClient for downloads. One parameter set carries pool limits, timeouts, buffer
 * size, protocol version, charset and user agent. A scheme registry maps http to port 80 and https
 * to 443, and a thread-safe pooled manager joins the two. The limits and timeouts are constants
 * inherited through DUPlayerBasicHttpClient.
 */
package com.qualator.global.duplayerloader.task;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds a new client with its own pooled connection manager for each download attempt, since the
 * caller shuts the manager down afterwards. Redirects are not followed: DownloadTaskImpl handles
 * 302 itself so the Range header is kept.
 */
class DUPlayerPoolingClientConnectionManager implements DUPlayerBasicHttpClient {

  static HttpClient get() {
    HttpParams params = new BasicHttpParams();
    // ConnManagerParams.setTimeout bounds the wait for a free pooled connection, separately from
    // the connect and read timeouts set below.
    ConnManagerParams.setTimeout(params, TIMEOUT);
    ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
    // Caps connections per route, so one host cannot take every connection in the pool.
    ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(CONN_PER_ROUTE_MAX));
    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
    HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
    HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, CHARSET);
    HttpProtocolParams.setUserAgent(params, USERAGENT);
    HttpClientParams.setRedirecting(params, false);

    SchemeRegistry registry = new SchemeRegistry();
    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

    DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    // With false, a request that was already sent is not retried; only failures before sending use
    // up RETRY_COUNT.
    client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(RETRY_COUNT, false));
    return client;
  }
}
