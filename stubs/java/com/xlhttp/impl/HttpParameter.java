// Stand-in for the xl HTTP library's Bundle-based request (library not served).
package com.xlhttp.impl;

import android.os.Bundle;

import com.xl.http.bean.BaseBean;
import com.xl.http.parse.MainParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** A request whose params are the values of a Bundle; null values are left out. */
public class HttpParameter<T extends BaseBean, D> extends HttpBaseParameter<T, D, Bundle> {

	public HttpParameter(String url, Bundle params, int type, MainParser<T, D> parser, int updateId) {
		super(url, params, type, parser, updateId);
	}

	@Override
	public String encodeParams() {
		StringBuilder sb = new StringBuilder();
		Bundle params = getParams();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				try {
					sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return sb.toString();
	}
}
