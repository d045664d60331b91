/*
 * Drives a Crosswalk XWalkView with the same contract as WebViewAdapter. setSettings installs a
 * ResourceClient, which handles navigation, load errors and progress, and a UiClient. It then
 * appends the app marker to the user agent and toggles remote debugging. Lifecycle calls map onto
 * XWalkView's onShow, onHide and onDestroy, and activity results are forwarded to the view. Page
 * script reaches the activity through MyXWalkViewInterface, which mirrors the WebView bridge but
 * posts its download and share calls to the main thread.
 */
package com.beldafen.mobile.client.webview;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.NetWorkTypeUtils;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;
import com.beldafen.mobile.client.uis.activitys.WebActivity;
import com.beldafen.mobile.client.uis.widgets.CustomDialog;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkViewInternal;

public class XwalkViewAdapter extends ViewAdapter {
    /**
     * Set by setView, which must run before any other call here; the cast throws
     * ClassCastException for a view that is not an XWalkView.
     */
    private XWalkView xWalkView;
    private PlayActivity activity;


    public XwalkViewAdapter(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setView(View view) {
        xWalkView = (XWalkView) view;
    }

    @Override
    public void loadUrl(String url, String content) {
        // Unlike the WebView adapter, content is passed to the view as the second argument of
        // load.
        xWalkView.load(url, content);
    }

    @Override
    public void setSettings(H5GameBean gameBean) {
        // The resource client carries gameBean for the error dialog and statistics; both clients
        // are rebuilt on each call.
        xWalkView.setResourceClient(new ResourceClient(xWalkView, gameBean));
        xWalkView.setUIClient(new UiClient(xWalkView));
        // Gives "<engine agent>/beldafen_android_app/<VERSION>", the same suffix WebViewAdapter
        // adds; each call appends it again.
        String ua = xWalkView.getSettings().getUserAgentString();
        ua += "/beldafen_android_app/" + Constant.Global.VERSION;
        xWalkView.getSettings().setUserAgentString(ua);

        xWalkView.getSettings().setSupportMultipleWindows(false);

        // XWalkPreferences.setValue is static, so remote debugging is switched for all Crosswalk
        // views in the process; it is on only when the app's flags include FLAG_DEBUGGABLE.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,
                (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    @Override
    public void onResume() {
        // onShow and onHide are the XWalkView counterparts of resuming and pausing the view.
        xWalkView.onShow();
    }

    @Override
    public void onPause() {
        xWalkView.onHide();
    }

    @Override
    public void destroy() {
        xWalkView.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed through unchanged so results aimed at the view reach it.
        xWalkView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void addJavascriptInterface() {
        xWalkView.addJavascriptInterface(new MyXWalkViewInterface(), MyXWalkViewInterface.NAMESPACE);
    }

    @Override
    public void evaluateJavascript(final String script) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs the script in the page; the null callback means any result is discarded. It
                // is posted to the UI thread so callers on other threads can use it.
                xWalkView.evaluateJavascript(script, null);
            }
        });
    }

    @Override
    public void resumeTimers() {
        xWalkView.resumeTimers();
    }

    @Override
    public void pauseTimers() {
        xWalkView.pauseTimers();
    }

    @Override
    public void stopLoading() {
        xWalkView.stopLoading();
    }

    /**
     * Bridge registered under NAMESPACE; its methods carry the JavascriptInterface annotation from
     * org.xwalk.core, not the android.webkit one.
     */
    public class MyXWalkViewInterface {
        public static final String NAMESPACE = "beldafen";
        @JavascriptInterface
        public void pageLoaded() {
            // Load start and end times are stored on the activity; only closing the loading mask
            // touches views, so only that step is posted.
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
            // Latest frame rate from the page; each call overwrites the previous value.
            activity.curFps = fps;
        }

        @JavascriptInterface
        public void showAd(String ad) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs showHoutie on the main thread; the ad string is not passed on.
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
            // Download and both share actions are posted to the main thread through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onDownloadClicked();
                }
            });
        }

        @JavascriptInterface
        public void shareFacebook() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onFacebookClicked();
                }
            });
        }

        @JavascriptInterface
        public void shareTwitter() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onTwitterClicked();
                }
            });
        }
        @JavascriptInterface
        public String getAppInfo() {
            // Returns JSON text with deviceId, version, versionCode, language and the three
            // network flags, all read at call time; e.g. when NetWorkTypeUtils.isWifi() returns
            // true, isWifi is true.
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
     * Passes full-screen changes straight to the base client with no extra handling.
     */
    class UiClient extends XWalkUIClient {
        UiClient(XWalkView view) {
            super(view);
        }
        @Override
        public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
            super.onFullscreenToggled(view, enterFullscreen);
        }
    }

    /**
     * Handles navigation, load errors and load progress for the XWalkView; progress for this
     * engine arrives here, not in the UI client.
     */
    class ResourceClient extends XWalkResourceClient {
        private H5GameBean gameBean;

        ResourceClient(XWalkView view, H5GameBean gameBean) {
            super(view);
            this.gameBean = gameBean;
        }

        @Override
        public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
            // Returning null lets every request load normally; nothing is intercepted.
            return null;
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            // Both onLoadFinished overloads, one for XWalkView and one for XWalkViewInternal, only
            // delegate to the base client.
            super.onLoadFinished(view, url);
        }

        @Override
        public void onLoadFinished(XWalkViewInternal view, String url) {
            super.onLoadFinished(view, url);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onReceivedLoadError(XWalkView view, final int errorCode, final String description, String failingUrl) {
            // Falls back to the localized unknown-error text when description is null or empty,
            // and records the error with gameBean before the dialog shows.
            String errorMsg = activity.getString(R.string.player_dialog_unknow_error);
            if (!TextUtils.isEmpty(description)) {
                errorMsg = description;
            }
            StatisticsTool.get().playGameError(activity, gameBean, errorMsg);
            UITools.showCustomDialog(activity, activity.getString(R.string.player_dialog_title), errorMsg, activity.getString(R.string.player_dialog_retry), activity.getString(R.string.player_dialog_cancel), new CustomDialog() {
                @Override
                public void OnClick() {
                    // Retry with a game: stop loading, save it to play history, reset the
                    // activity's progress bar, reopen the URL, then log a play event; when
                    // gameBean is null, none of these steps run.
                    if (gameBean != null) {
                        xWalkView.stopLoading();
                        DBManager.getInstance().getPlayHistoryDBHandler().save(gameBean);
                        activity.initProgressBar();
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
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            Pattern pattern;
            Matcher matcher;
            // The first matching NEW_WINDOW_URL pattern wins; e.g. a URL with /startauth right
            // after the host matches the second pattern.
            boolean shouldOpenNewWindow = false;
            for (int i = 0; i < WebViewConstant.NEW_WINDOW_URL.length; i++) {
                pattern = Pattern.compile(WebViewConstant.NEW_WINDOW_URL[i]);
                matcher = pattern.matcher(url);
                if (matcher.find()) {
                    shouldOpenNewWindow = true;
                    break;
                }
            }
            // Matches open in WebActivity with the URL under key "url", and returning true keeps
            // this view from navigating; other URLs go to the default handling.
            if (shouldOpenNewWindow) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                WebActivity.launch(activity, bundle);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            // Forwards progress, given as a percentage, to the listener kept in ViewAdapter,
            // passing the XWalkView as the View.
            if(getOnProgressChangedListener() != null){
                getOnProgressChangedListener().onProgressChanged(view, progressInPercent);
            }
            super.onProgressChanged(view, progressInPercent);
        }
    }
}
