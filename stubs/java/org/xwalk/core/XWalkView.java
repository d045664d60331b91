// Stand-in for Crosswalk's XWalkView (not served): hands its work on to android.webkit.WebView.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xwalk.core.internal.XWalkViewInternal;

public class XWalkView extends XWalkViewInternal {
    public static final int RELOAD_NORMAL = 0;

    private XWalkResourceClient mResourceClient = new XWalkResourceClient(this);
    private XWalkUIClient mUIClient = new XWalkUIClient(this);

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Crosswalk runs scripts and keeps DOM storage by default.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return mResourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mResourceClient.onLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mResourceClient.onLoadFinished(XWalkView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mResourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return mResourceClient.shouldInterceptLoadRequest(XWalkView.this, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mResourceClient.onProgressChanged(XWalkView.this, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                mUIClient.onFullscreenToggled(XWalkView.this, true);
            }

            @Override
            public void onHideCustomView() {
                mUIClient.onFullscreenToggled(XWalkView.this, false);
            }
        });
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    /** Loads content with url as its base when content is given, else the url itself. */
    public void load(String url, String content) {
        if (TextUtils.isEmpty(content)) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    /**
     * The mode is ignored in this stub, whereas in Crosswalk RELOAD_IGNORE_CACHE reloads without
     * the cache.
     */
    public void reload(int mode) {
        reload();
    }

    public void onShow() {
        onResume();
    }

    /**
     * Crosswalk's onHide pauses JavaScript timers for every view, but this stub only calls
     * WebView.onPause, which leaves JavaScript running; onShow likewise only calls onResume.
     */
    public void onHide() {
        onPause();
    }

    public void onDestroy() {
        destroy();
    }

    /** Crosswalk takes file-chooser results here; this view opens no chooser, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
