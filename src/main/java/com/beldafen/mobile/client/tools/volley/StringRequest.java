/*
 * GET request that turns the body into text using the charset Volley's HttpHeaderParser takes from
 * the headers, and passes the response's cache entry on. It starts with no error listener; one can
 * be set afterwards with setErrorListener.
 */
package com.beldafen.mobile.client.tools.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * GET request whose result is the raw response text.
 */
public class StringRequest extends BaseRequest<String> {

    public StringRequest(String url) {
        super(Method.GET, url, null);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not support falls back to the default charset.
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }
}
