/*
 * Parses responses wrapped as an object with a "head" and a "body" member. The head is stored on
 * the request as a ResponseDataHead, and only the body is turned into the result type. The array
 * flag and filter key inherited from the parent are not consulted on this path.
 */
package com.beldafen.mobile.client.tools.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class HullGsonRequest<T> extends BaseGsonRequest<T> {
	/**
	 * Overwritten by each parse, so getDataHead reflects the latest response this request parsed.
	 */
	private ResponseDataHead dataHead;

	public HullGsonRequest(int method, String url,
			Response.ErrorListener listener) {
		super(method, url, listener);
	}

	public HullGsonRequest(String url, Class<T> clazz) {
		super(url, clazz);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            JsonParser parser = new JsonParser();
            JsonObject rootObj = parser.parse(json).getAsJsonObject();
            JsonObject head = rootObj.getAsJsonObject("head");
            JsonObject body = rootObj.getAsJsonObject("body");

            // Parsed before the body, so the head is already stored even when body parsing then
            // fails.
            dataHead = gson.fromJson(head, ResponseDataHead.class);
            
            result = Response.success(gson.fromJson(body, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}

	public ResponseDataHead getDataHead() {
		return dataHead;
	}
}
