/*
 * Shows a web page in a WebView that is configured before the first load. launch wraps the
 * caller's Bundle under the "extra" key, and onCreate reads the "url" string back from it.
 * PageClient shows the progress bar while a page loads and turns load errors into a retry/cancel
 * dialog. ProgressChromeClient feeds load progress into the same bar. Two script bridges let the
 * page close this screen or post messages to the default EventBus. When
 * ConfigurationTools.isDebug() is true, remote debugging is switched on.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.tools.ConfigurationTools;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.CustomDialog;
import com.beldafen.mobile.client.webview.WebEvent;

import de.greenrobot.event.EventBus;

import org.xwalk.core.XWalkPreferences;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private Activity activity;

    /**
     * The bundle must hold a non-null "url" string, or onCreate throws. The whole bundle is nested
     * as one extra instead of being merged into the intent's own extras.
     */
    public static void launch(Context context,Bundle bundle){
        Intent intent=new Intent(context,WebViewActivity.class);
        intent.putExtra("extra",bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        activity=this;
        // requireUrlBundle fails before any view is touched. An intent with no "extra" bundle
        // throws a NullPointerException at extra.getString, and a null URL throws the explicit
        // one.
        String url=requireUrlBundle().getString("url");
        webView= (WebView) findViewById(R.id.webview);
        progressBar= (ProgressBar) findViewById(R.id.progress);

        // The clients, user agent and bridges are installed before loadUrl, so the first page
        // already sees all of them.
        configureWebView();
        webView.loadUrl(url);
    }

    /**
     * Returns the whole extra bundle once the "url" entry is known to be non-null, so onCreate's
     * later getString cannot return null.
     */
    private Bundle requireUrlBundle() {
        Bundle extra=getIntent().getBundleExtra("extra");
        String url=extra.getString("url");
        if(url==null){
            throw new NullPointerException("URL 为空");
        }
        return extra;
    }

    class ProgressChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The WebView reports progress as 0 to 100, which matches a ProgressBar's default
            // maximum.
            if(progressBar!=null){
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
    class PageClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // Defers to the default, which returns false, so the WebView follows links itself
            // inside this screen.
            return super.shouldOverrideUrlLoading(webview, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The generic message is used only when the WebView gives an empty or null
            // description. Retry reloads the current page, and cancel finishes the activity.
            String message=activity.getString(R.string.player_dialog_unknow_error);
            if(!TextUtils.isEmpty(description)){
                message=description;
            }
            UITools.showCustomDialog(activity, activity.getString(R.string.player_dialog_title)
                    , message, activity.getString(R.string.player_dialog_retry), activity.getString(R.string.player_dialog_cancel), new CustomDialog() {
                @Override
                public void OnClick() {
                    webView.reload();
                }
            }, new CustomDialog() {
                @Override
                public void OnClick() {
                    activity.finish();
                }
            }, false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown on every page start and hidden on finish, so it is visible only
            // while a load is in progress.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }
    private void configureWebView(){
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        String userAgent=webView.getSettings().getUserAgentString();
        // Pages see the default agent followed by "/beldafen_android_app/" and the app version.
        userAgent+="/beldafen_android_app/"+ Constant.Global.VERSION;
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // Pages reach these as window.beldafen and window.opener. Only methods marked
        // @JavascriptInterface are callable from script.
        webView.addJavascriptInterface(new MyXWalkViewInterface(), MyXWalkViewInterface.NAMESPACE);
        webView.addJavascriptInterface(new PostMessageToOpenerInterface(),PostMessageToOpenerInterface.NAMESPACE);
        if(ConfigurationTools.isDebug()){
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
            // This screen uses the platform WebView, which has its own switch (API 19 and up).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

    }
    public class PostMessageToOpenerInterface{
        public static final String NAMESPACE="opener";
        @JavascriptInterface
        public void postMessage(String message,String originalDomain){
            // Reaches subscribers as a WebEvent named "postMessage". JavascriptInterface calls
            // arrive on a WebView thread rather than the main thread.
            EventBus.getDefault().post(new WebEvent("postMessage",message));
        }
    }
    public class MyXWalkViewInterface {
        public static final String NAMESPACE = "beldafen";

        @JavascriptInterface
        public void close() {
           // Page script calls window.beldafen.close() to end this screen.
           activity.finish();
        }
    }
}
