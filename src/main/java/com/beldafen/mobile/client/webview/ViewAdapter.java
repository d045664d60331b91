/*
 * Defines the engine-neutral operations for driving an embedded browser view: attaching the view,
 * applying settings, loading, the script bridge, timers, lifecycle and teardown. Each subclass
 * wraps one concrete view type. The progress listener lives here so each subclass's page client
 * can forward load progress through one shared slot.
 */
package com.beldafen.mobile.client.webview;

import android.content.Intent;
import android.view.View;

import com.beldafen.mobile.client.beans.H5GameBean;

public abstract class ViewAdapter {
    public abstract void setView(View view);
    public abstract void loadUrl(String url, String content);
    public abstract void setSettings(H5GameBean gameBean);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void stopLoading();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void destroy();
    public abstract void pauseTimers();
    public abstract void resumeTimers();
    public abstract void addJavascriptInterface();
    /**
     * The default does nothing; WebViewAdapter and XwalkViewAdapter both override it.
     */
    public void evaluateJavascript(String script) {

    }
    /**
     * Null until set; the page clients check for null before forwarding progress.
     */
    private OnProgressChangedListener progressListener;
    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }
    public OnProgressChangedListener getOnProgressChangedListener() {
        return progressListener;
    }

    /**
     * 通知UI加载进度
     */
    public interface OnProgressChangedListener{
        /**
         * 加载进度变化
         */
        void onProgressChanged(View view, int newProgress);
    }
}
