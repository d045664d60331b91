// Stand-in for the xl HTTP library's request description (library not served).
package com.xlhttp.impl;

import com.xl.http.HttpConstant;
import com.xl.http.bean.BaseBean;
import com.xl.http.parse.MainParser;

/**
 * One request: url, params of type P, request type (HttpConstant.GET or POST), the parser for the
 * response and an update id that is echoed into the result.
 */
public abstract class HttpBaseParameter<T extends BaseBean, D, P> {
	private String baseUrl;
	private P params;
	private int type;
	private MainParser<T, D> parser;
	private int updateId;

	public HttpBaseParameter(String baseUrl, P params, int type, MainParser<T, D> parser, int updateId) {
		this.baseUrl = baseUrl;
		this.params = params;
		this.type = type;
		this.parser = parser;
		this.updateId = updateId;
	}

	/** The params form-encoded, without a leading '?'. */
	public abstract String encodeParams();

	/** "?k=v&..." for a GET with params, otherwise "" (a POST sends the params as its body). */
	public String encodeUrl() {
		String query = encodeParams();
		return type == HttpConstant.GET && query.length() > 0 ? "?" + query : "";
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public P getParams() {
		return params;
	}

	public int getType() {
		return type;
	}

	public MainParser<T, D> getParser() {
		return parser;
	}

	public int getUpdateId() {
		return updateId;
	}
}
