/*
 * Picks the browser engine: true builds a WebViewAdapter over the platform WebView and false
 * builds an XwalkViewAdapter; a null Boolean throws NullPointerException when the if unboxes it.
 */
package com.beldafen.mobile.client.webview;

import android.util.Log;

import com.beldafen.mobile.client.uis.activitys.PlayActivity;

public class ViewAdapterFactory {
    public static ViewAdapter createViewAdapter(Boolean needUseWebView, PlayActivity activity){
        ViewAdapter viewadapter;
        if (needUseWebView) {
            Log.e("ViewAdapterFactory", "webView");
            viewadapter =  new WebViewAdapter(activity);
        }else{
            Log.e("ViewAdapterFactory", "xwalkView");
            viewadapter = new XwalkViewAdapter(activity);
        }
        return viewadapter;
    }
}
