// Stand-in for Crosswalk's XWalkResourceClient (not served): XWalkView calls it from its WebViewClient and WebChromeClient.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

import org.xwalk.core.internal.XWalkViewInternal;

public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkViewInternal view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    /** Null lets the view load the request itself. */
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }

    /** False lets the view load the url itself. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
