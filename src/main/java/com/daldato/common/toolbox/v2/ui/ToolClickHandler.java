/*
 * Turns a tool click into a report and an opened link. handleClick reports the click and stops
 * when there is no network. It then picks the tool url, or a store link built from the package,
 * and either opens it at once or first resolves its redirects on a pool thread and opens the final
 * link on the main thread. open tries the Play app, then any app for the link, then a toast, and
 * reports which one it reached.
 */
package com.daldato.common.toolbox.v2.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.daldato.common.toolbox.NetTypeUtils;
import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.activity.LoadingDialog;
import com.daldato.common.toolbox.activity.UIThreadPool;
import com.daldato.common.toolbox.v2.stats.ReportToolDataClick;
import com.daldato.common.toolbox.v2.stats.ToolStatsHelper;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Opens a clicked tool and reports where the click led. context must be an Activity, because a
 * tracking link is followed behind a loading dialog.
 */
public class ToolClickHandler {

    private static final String MARKET_DETAILS = "market://details?id=";

    private static final String PLAY_PACKAGE = "com.android.vending";

    private static final String PLAY_WEB = "https://play.google.com/store/apps/";

    /**
     * Caps the hops followRedirects takes, so a redirect loop ends after ten requests.
     */
    private static final int MAX_REDIRECTS = 10;

    private static final int TIMEOUT = 15 * 1000;

    protected Context context;

    /**
     * Posts the resolved link back to the main thread, where the dialog is dismissed and the
     * activity started.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ToolClickHandler(Context context) {
        this.context = context;
    }

    /**
     * A store link opens in Google Play (else its web page in the browser), a web link in the
     * browser, any other link in the app that takes it; with none, a toast says so. A web link
     * that is not a store link is first followed through its redirects while a cancelable loading
     * dialog shows. Without a url the store page of the package is opened.
     */
    public void handleClick(ToolDataWrapper wrapper) {
        // The click is reported before any check, so every click counts even when it then fails
        // for lack of network.
        final ReportToolDataClick report = new ReportToolDataClick(wrapper.entry, wrapper.level,
                wrapper.td);
        ToolStatsHelper.reportClick(context, report);

        if (NetTypeUtils.getNetworkType(context) == NetTypeUtils.NET_TYPE_NONE) {
            ToolStatsHelper.reportClickNoNetwork(context, report);
            showToast(context.getString(R.string.toolbox_nonetwork_tips));
            return;
        }

        final String url = TextUtils.isEmpty(wrapper.td.url)
                ? MARKET_DETAILS + wrapper.td.pkgName : wrapper.td.url;
        // Non-web links and store links need no resolving; only an http or https link outside the
        // store is followed.
        if (!isWebUrl(url) || isMarketUrl(url)) {
            open(url, report);
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(context, R.style.Dialog_Fullscreen);
        dialog.setMessage(R.string.toolbox_loading_switch_google_play_des);
        // Cancelling only reports; the redirect work keeps running, and its result is dropped by
        // the isShowing check below.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                ToolStatsHelper.reportClickUserCanceled(context, report);
            }
        });
        dialog.show();

        // Following redirects makes network calls, which must not run on the main thread.
        UIThreadPool.executeRunnable(new Runnable() {
            @Override
            public void run() {
                final String target = followRedirects(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog no longer showing was canceled: the user gave up waiting.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            open(target, report);
                        }
                    }
                });
            }
        });
    }

    private void open(String url, ReportToolDataClick report) {
        // Both market: links and store web links are first offered to the Play app alone; start
        // returns false if that app is missing.
        if (isMarketUrl(url) && start(view(url).setPackage(PLAY_PACKAGE))) {
            ToolStatsHelper.reportClick2Play(context, report);
            return;
        }
        // (?i) makes the scheme match case-insensitive; links with any other scheme pass through
        // unchanged.
        url = url.replaceFirst("^(?i)market://", PLAY_WEB);
        if (start(view(url))) {
            // The report follows the scheme of the link that was opened, not the app that took it.
            if (isWebUrl(url)) {
                ToolStatsHelper.reportClick2Browser(context, report);
            } else {
                ToolStatsHelper.reportClick2App(context, report);
            }
        } else {
            ToolStatsHelper.reportClick2Toast(context, report);
            showToast(context.getString(R.string.toolbox_no_browser_play));
        }
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private boolean start(Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Follows Location headers until a store link, a non-web link or a final page is reached. On
     * an error the link reached so far is returned.
     */
    private static String followRedirects(String url) {
        try {
            for (int i = 0; i < MAX_REDIRECTS && isWebUrl(url) && !isMarketUrl(url); i++) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are read by hand so each hop's Location can be checked before the next
                // request.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                try {
                    // Reading the header sends the request, so the response code below is already
                    // known.
                    String location = conn.getHeaderField("Location");
                    // Integer division picks the status class: 302 / 100 is 3 and the loop goes
                    // on, while 200 / 100 is 2 and the current link is final.
                    if (conn.getResponseCode() / 100 != 3 || location == null) {
                        break;
                    }
                    // A relative Location such as /next is resolved against the current link,
                    // keeping that link's scheme and host.
                    url = URI.create(url).resolve(location).toString();
                } finally {
                    conn.disconnect();
                }
            }
        } catch (Exception e) {
            // IOException, or a malformed link from the server
        }
        return url;
    }

    private static boolean isWebUrl(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static boolean isMarketUrl(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("market:") || lower.contains("play.google.com/store/apps");
    }
}
