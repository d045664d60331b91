/*
 * Opens WebActivity the way a game does: a game from the download fixtures is launched into
 * PlayActivity, its web client is asked to override a navigation to a pay or sign-in url, and the
 * activity that PlayActivity then starts is built from that intent. The tests drive the page's web
 * clients and JavaScript interfaces through Robolectric shadows and check the progress bar, the
 * error dialogs, whether the screen finishes, and the script that reaches the game's own web view.
 */
package com.beldafen.mobile.client.uis.activitys;

import static com.beldafen.mobile.client.download.Downloads.game;
import static com.beldafen.mobile.client.download.Downloads.network;
import static com.beldafen.mobile.client.uis.activitys.PlayActivityTest.js;
import static com.beldafen.mobile.client.uis.activitys.PlayActivityTest.launch;
import static com.beldafen.mobile.client.uis.activitys.PlayActivityTest.play;
import static com.beldafen.mobile.client.uis.activitys.PlayActivityTest.url;
import static com.beldafen.mobile.client.uis.activitys.PlayActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.download.Downloads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pay and sign-in pages a game opens (P5). */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Set by open and read after it returns, because a message from the pay page shows up as
     * script evaluated in the game's web view.
     */
    private PlayActivity game;

    @Before
    public void start() {
        // Each test starts from reset download state on Wi-Fi.
        Downloads.reset();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The screen the game's navigation to the url opens. */
    private WebActivity open(String id, String url) {
        game = play(launch(game(id))).get();
        // The override must return true, so the game screen handles the url itself; the intent it
        // starts is then taken once as the next started activity.
        assertTrue(shadowOf(web(game)).getWebViewClient().shouldOverrideUrlLoading(web(game), url));
        return Robolectric.buildActivity(WebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void payPageReturnsItsMessageToTheGame() throws Exception {
        String pay = "http://gameapi.example/gpf/pay/order?id=113";
        WebActivity w = open("113", pay);
        WebView page = web(w);
        assertEquals(pay, url(w));
        ProgressBar bar = (ProgressBar) w.findViewById(R.id.progress);
        // The chrome client's progress goes straight to the bar: 30 in, 30 shown.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 30);
        assertEquals(30, bar.getProgress());
        // Finishing the page hides the bar entirely rather than leaving it at 100.
        shadowOf(page).getWebViewClient().onPageFinished(page, pay);
        assertEquals(View.GONE, bar.getVisibility());
        final WebActivity.PostMessageToOpenerInterface opener =
                (WebActivity.PostMessageToOpenerInterface) shadowOf(page).getJavascriptInterface("opener");
        // The apostrophe in it's must come back escaped as \' inside the single-quoted data
        // argument, or the evaluated script would break at that quote.
        js(() -> opener.postMessage("{\"paid\":\"it's done\"}", "*"));
        assertEquals("(function() { window.beldafenLogin({data:'{\"paid\":\"it\\'s done\"}'}) })();",
                shadowOf(web(game)).getLastEvaluatedJavascript());
        // Calling close on the "beldafen" interface must finish the web screen.
        js(((WebActivity.MyXWalkViewInterface) shadowOf(page).getJavascriptInterface("beldafen"))::close);
        assertTrue(w.isFinishing());
    }

    @Test
    public void loadErrorOffersRetryAndCancel() {
        String auth = "https://gameapi.example/startauth?id=114";
        WebActivity w = open("114", auth);
        WebView page = web(w);
        // The error dialog's positive button must reload the page exactly once.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", auth);
        PlayActivityTest.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // An empty description must still give the generic unknown-error message, and its negative
        // button closes the screen.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "", auth);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(w.getString(R.string.player_dialog_unknow_error), shadowOf(dialog).getMessage().toString());
        PlayActivityTest.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(w.isFinishing());
    }
}
