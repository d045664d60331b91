/*
 * Drives the platform android.webkit.WebView for PlayActivity. setSettings installs a PageClient
 * and a ChromeClient and configures JavaScript, storage, file access, the user agent and
 * debugging; loadUrl then starts the page. Page script talks back through MyWebViewInterface,
 * which writes timing and frame-rate fields on the activity and posts some UI work to the main
 * thread. ChromeClient forwards load progress to the listener kept in ViewAdapter. PageClient
 * turns load errors into a retry-or-cancel dialog and sends URLs matching
 * WebViewConstant.NEW_WINDOW_URL to WebViewActivity.
 */
package com.beldafen.mobile.client.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.NetWorkTypeUtils;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;
import com.beldafen.mobile.client.uis.activitys.WebViewActivity;
import com.beldafen.mobile.client.uis.widgets.CustomDialog;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter over android.webkit.WebView. setView must be called before setSettings,
 * addJavascriptInterface or loadUrl.
 */
public class WebViewAdapter extends ViewAdapter {
    /**
     * Owning activity; the bridge and the page clients read and write its fields and call back
     * into it.
     */
    private PlayActivity activity;
    /**
     * Set by setView and null before that, so most other calls on this adapter would throw
     * NullPointerException if made first.
     */
    private WebView webView;

    public WebViewAdapter(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setView(View view) {
        webView = (WebView) view;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
	public void setSettings(H5GameBean gameBean) {
        // The clients are installed before any page loads, so callbacks for the load started by
        // loadUrl reach this adapter; each call builds fresh clients bound to the given gameBean.
        webView.setWebViewClient(new PageClient(gameBean));
        webView.setWebChromeClient(new ChromeClient());
        WebSettings webSettings = webView.getSettings();
        // General file access stays on, while the check below stops file: pages from reading other
        // file: URLs or any other origin; those two setters exist only from API 16, hence the
        // version check.
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Appends the app marker to the stock agent, giving "<stock agent>/beldafen_android_app/" +
        // VERSION. Calling setSettings twice appends it twice.
        String ua = webView.getSettings().getUserAgentString();
        ua += "/beldafen_android_app/" + Constant.Global.VERSION;
        webView.getSettings().setUserAgentString(ua);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of web contents is on only when the installed app is debuggable,
            // i.e. its flags have FLAG_DEBUGGABLE set. The call is static, so it applies to every
            // WebView in the process, and it needs API 19.
            WebView.setWebContentsDebuggingEnabled(
                    (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * Activity results are ignored here; XwalkViewAdapter forwards them to its view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void loadUrl(String url, String content) {
        // content is not used here, and no extra headers are sent.
        webView.loadUrl(url, null);
    }

    @Override
    public void addJavascriptInterface() {
        // Both adapters register the bridge under the same name, so page script calls
        // window.beldafen methods on either engine.
        webView.addJavascriptInterface(new MyWebViewInterface(), MyWebViewInterface.NAMESPACE);
    }

    @Override
    public void resumeTimers() {
        webView.resumeTimers();
    }

    @Override
    public void pauseTimers() {
        // WebView timer pausing and resuming is global: it affects every WebView in the process,
        // not only this one.
        webView.pauseTimers();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public void onResume() {
        // onResume and onPause act on this view only, unlike the timer calls above.
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void destroy() {
        // After destroy, no further methods may be called on this WebView.
        webView.destroy();
    }

    @Override
    public void evaluateJavascript(final String script) {
        // Posted to the UI thread because WebView methods must run there, while callers such as
        // bridge callbacks may be on other threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs the script in the current page through a javascript: URL, which works on
                // every API level; nothing is returned to the caller.
                webView.loadUrl("javascript:" + script);
            }
        });
    }

    public class MyWebViewInterface {
        public static final String NAMESPACE = "beldafen";

        @JavascriptInterface
		public void pageLoaded() {
            // The timestamp is written from the bridge thread; closing the loading mask touches
            // views, so it is posted to the main thread.
            activity.onLoadTime = System.currentTimeMillis();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.closeLoadingMask();
                }
            });
        }

        @JavascriptInterface
		public void pageStart() {
            activity.onStartTime = System.currentTimeMillis();
        }

        @JavascriptInterface
		public void pageFps(final int fps) {
            // Keeps only the latest value the page reports; each call overwrites curFps.
            activity.curFps = fps;
        }

        @JavascriptInterface
		public void showAd(String ad) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ad string is not passed on; showHoutie runs on the main thread.
                    activity.showHoutie();
                }
            });
        }

        @JavascriptInterface
		public void close() {
            activity.finish();
        }

        @JavascriptInterface
		public void download() {
            activity.onDownloadClicked();
        }

        @JavascriptInterface
		public void shareFacebook() {
            activity.onFacebookClicked();
        }

        @JavascriptInterface
		public void shareTwitter() {
            activity.onTwitterClicked();
        }

        @JavascriptInterface
		public String getAppInfo() {
            // Returns a JSON object as text with deviceId, version, versionCode, language, isWifi,
            // isNetAvailable and is3G. The three network flags are read at each call, so the page
            // gets the state at the moment of the call and must parse the string.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("deviceId", Constant.Global.DEVICEID);
            jsonObject.addProperty("version", Constant.Global.VERSION);
            jsonObject.addProperty("versionCode", Constant.Global.VERSION_CODE);
            jsonObject.addProperty("language", Constant.Global.LANGUAGE);
            jsonObject.addProperty("isWifi", NetWorkTypeUtils.isWifi());
            jsonObject.addProperty("isNetAvailable", NetWorkTypeUtils.isNetAvailable());
            jsonObject.addProperty("is3G", NetWorkTypeUtils.isThirdGeneration());
            return jsonObject.toString();
        }
    }

    /**
     * Relays console output to logcat and load progress to the adapter's listener.
     */
    class ChromeClient extends WebChromeClient {
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            // This overload only logs and delegates; the ConsoleMessage overload below does not
            // call super, so messages are logged there.
            Log.v("ChromeClient", "invoked: onConsoleMessage() - " + sourceID + ":" + lineNumber + " - "
                    + message);
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.v("ChromeClient", cm.message() + " -- From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId());
            // Returning true marks the message as handled by the client.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Reads the enclosing adapter's listener at each event, so a listener set after
            // setSettings still gets later updates; newProgress runs from 0 to 100.
            if(getOnProgressChangedListener() != null){
                getOnProgressChangedListener().onProgressChanged(view, newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    class PageClient extends WebViewClient {
        /**
         * Game being played; when null, the retry button in the error dialog runs no step.
         */
        private H5GameBean gameBean;

        PageClient(H5GameBean gameBean) {
            this.gameBean = gameBean;
        }
        @Override
        public void onReceivedError(WebView view, final int errorCode, final String description, String failingUrl) {
            // Uses the engine's description when it is non-empty and otherwise the localized
            // unknown-error text; e.g. a null or "" description shows player_dialog_unknow_error.
            String errorMsg = activity.getString(R.string.player_dialog_unknow_error);
            if (!TextUtils.isEmpty(description)) {
                errorMsg = description;
            }
            UITools.showCustomDialog(activity, activity.getString(R.string.player_dialog_title), errorMsg, activity.getString(R.string.player_dialog_retry), activity.getString(R.string.player_dialog_cancel), new CustomDialog() {
                @Override
                public void OnClick() {
                    // Retry with a game: stop the failed load, record the game in play history,
                    // have the activity open its URL again, then log a play event.
                    if (gameBean != null) {
                        webView.stopLoading();
                        DBManager.getInstance().getPlayHistoryDBHandler().save(gameBean);
                        activity.openUrl();
                        StatisticsTool.get().playGame(activity,
                                gameBean.getId(),
                                gameBean.getName(),
                                gameBean.getPlayUrl());
                    }
                }
            }, new CustomDialog() {
                @Override
                public void OnClick() {
                    // Cancel ends PlayActivity.
                    activity.finish();
                }
            }, false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Pattern pattern;
            Matcher matcher;
            // Patterns are compiled on each navigation, and the first match wins. For example, an
            // https URL whose path starts with /gpf/pay/ right after the host matches. One with
            // /shop/gpf/pay/ does not, because [^/]* cannot cross the slash that ends the host.
            boolean shouldOpenNewWindow = false;
            for (int i = 0; i < WebViewConstant.NEW_WINDOW_URL.length; i++) {
                pattern = Pattern.compile(WebViewConstant.NEW_WINDOW_URL[i]);
                matcher = pattern.matcher(url);
                if (matcher.find()) {
                    shouldOpenNewWindow = true;
                    break;
                }
            }
            // A matching URL opens in WebViewActivity under bundle key "url", and returning true
            // keeps this WebView from navigating; any other URL falls to the default handling,
            // which lets the WebView load it.
            if (shouldOpenNewWindow) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                WebViewActivity.launch(activity, bundle);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
