/*
 * Volley request base that routes delivery through listeners that can be swapped after
 * construction. The constructor's error listener goes to Request and is also stored here;
 * setErrorListener replaces only the stored one that deliverError calls. mStartTime is only held
 * for callers to set and read.
 */
package com.beldafen.mobile.client.tools.volley;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A request whose listeners can be set after it is built, and which keeps the time it was added
 * to the queue for the request-time statistic.
 */
public abstract class BaseRequest<T> extends Request<T> {
    private Response.Listener<T> mSuccessListener;

    private Response.ErrorListener mErrorListener;

    private long mStartTime;

    public BaseRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        mErrorListener = listener;
    }

    public void setSuccessListener(Response.Listener<T> listener) {
        mSuccessListener = listener;
    }

    public void setErrorListener(Response.ErrorListener listener) {
        mErrorListener = listener;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    protected void deliverResponse(T response) {
        // Without a success listener the parsed response is dropped.
        if (mSuccessListener != null) {
            mSuccessListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
