// Stand-in for the xl HTTP library's request runner (library not served): HttpURLConnection plus the parser chain.
package com.xlhttp.impl;

import android.util.Log;

import com.xl.http.HttpConstant;
import com.xl.http.bean.BaseBean;
import com.xl.http.bean.DataHull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request synchronously on the calling thread and returns its outcome; never returns
 * null and never throws.
 */
public class HttpTool<T extends BaseBean> {
	private static final String TAG = "HttpTool";

	public <D> DataHull<T> requsetData(HttpBaseParameter<T, D, ?> httpParameter) {
		DataHull<T> hull = new DataHull<T>();
		if (httpParameter == null || (httpParameter.getType() != HttpConstant.GET
				&& httpParameter.getType() != HttpConstant.POST)) {
			hull.setDataType(DataHull.PARAMS_ERROR);
			return hull;
		}
		hull.setUpdateId(httpParameter.getUpdateId());
		String data;
		try {
			data = request(httpParameter);
		} catch (Exception e) {
			if (HttpConstant.isDebug) {
				Log.d(TAG, httpParameter.getBaseUrl() + " failed: " + e);
			}
			hull.setDataType(DataHull.CONNECT_FAILED);
			hull.setMessage(e.toString());
			return hull;
		}
		if (httpParameter.getParser() == null) {
			hull.setDataType(DataHull.NO_PARSER);
		} else {
			httpParameter.getParser().initialParse(data, hull);
		}
		if (HttpConstant.isDebug) {
			Log.d(TAG, httpParameter.getBaseUrl() + " -> " + hull.getDataType() + " " + data);
		}
		return hull;
	}

	private String request(HttpBaseParameter<T, ?, ?> httpParameter) throws IOException {
		boolean post = httpParameter.getType() == HttpConstant.POST;
		String url = httpParameter.getBaseUrl() + httpParameter.encodeUrl();
		if (HttpConstant.isDebug) {
			Log.d(TAG, (post ? "POST " : "GET ") + url);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(HttpConstant.CONNECT_TIMEOUT);
			conn.setReadTimeout(HttpConstant.READ_TIMEOUT);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(httpParameter.encodeParams().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
