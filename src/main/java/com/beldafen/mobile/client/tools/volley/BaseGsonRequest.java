/*
 * Turns a Volley network response into a typed object with Gson, decoding the body with the
 * charset named in the response headers. When the array flag is set, the root must be a JSON
 * array; otherwise it must be an object, and an optional filter key narrows parsing to one member
 * of it. Encoding and JSON syntax failures come back as a ParseError result rather than as a
 * thrown exception.
 */
package com.beldafen.mobile.client.tools.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class BaseGsonRequest<T> extends BaseRequest<T> {
    protected Gson gson = new Gson();

    /**
     * When true, the root is parsed as a JSON array and the filter key is ignored.
     */
    protected boolean mIsArray;

    /**
     * Name of the root member to deserialize instead of the whole object; with key "data" on
     * {"data":{...}}, only the inner object is parsed, and null keeps the whole root.
     */
    protected String mFilterKey;

    /**
     * Gson target type; of the constructors here, only the URL-and-class one sets it.
     */
    protected Class<T> mClazz;

    protected BaseGsonRequest(int method, String url,
                           Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public BaseGsonRequest(String url, Class<T> clazz) {
        this(Method.GET, url, null);

        this.mClazz = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            JsonElement rootObj;

            JsonParser parser = new JsonParser();
            if (mIsArray) {
                rootObj = parser.parse(json).getAsJsonArray();
            } else {
                rootObj = parser.parse(json).getAsJsonObject();
                if (mFilterKey != null) {
                    rootObj = ((JsonObject)rootObj).get(mFilterKey);
                }
            }

            result = Response.success(gson.fromJson(rootObj, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    public String getFilterKey() {
        return mFilterKey;
    }

    public void setFilterKey(String filterKey) {
        mFilterKey = filterKey;
    }

    public void setIsArray(boolean isArray) {
        mIsArray = isArray;
    }
}
