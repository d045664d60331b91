/*
 * Exercises the game player screen under Robolectric. Before each test, downloads are reset, Wi-Fi
 * is reported and the stub server's log size is marked. play builds the activity and waits until
 * either the web view has loaded a URL or a dialog is up, and launch captures the intent that
 * PlayActivity.launch sends. page fetches the object the screen registers on the web view as its
 * script bridge, and js calls it from a worker thread and then drains the main looper, which is
 * how bridge calls reach the screen. logged scans only the log entries recorded since the mark, so
 * statistics from earlier tests never count.
 */
package com.beldafen.mobile.client.uis.activitys;

import static android.os.Looper.getMainLooper;
import static com.beldafen.mobile.client.download.Downloads.await;
import static com.beldafen.mobile.client.download.Downloads.game;
import static com.beldafen.mobile.client.download.Downloads.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.download.DownloadStaticPool;
import com.beldafen.mobile.client.download.DownloadTaskBean;
import com.beldafen.mobile.client.download.DownloadTools;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.receiver.StateReceiver;
import com.beldafen.mobile.client.tools.CacheManager;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.webview.XwalkViewAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualator.global.duplayerloader.bean.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** Playing a game (P1-P5, P7-P9); the page's part is played by calling the bridge the adapter registers. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * Size of the stub server's log when the test began; logged looks only at later entries.
     */
    private int logMark;

    @Before
    public void start() {
        Downloads.reset();
        network(ConnectivityManager.TYPE_WIFI);
        logMark = StubServer.LOG.size();
    }

    /** Starts the intent's screen; unless the mobile-data prompt holds it, waits for the page to load. */
    public static ActivityController<PlayActivity> play(Intent intent) {
        final ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        // A loaded URL or a dialog ends the wait. The dialog case is the mobile-data prompt, which
        // holds the page back.
        await(() -> url(c.get()) != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return c;
    }

    /** The intent PlayActivity.launch sends from a non-activity context. */
    public static Intent launch(H5GameBean bean) {
        PlayActivity.launch(FunApplication.get(), bean);
        // The shadow records the started intent instead of opening the screen, so the caller
        // decides when to build it.
        return shadowOf(FunApplication.get()).getNextStartedActivity();
    }

    public static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    public static String url(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    static XwalkViewAdapter.MyXWalkViewInterface page(PlayActivity a) {
        // Robolectric's shadow keeps interfaces added with addJavascriptInterface by name. The
        // cast fails if an object of another type is registered under that name.
        return (XwalkViewAdapter.MyXWalkViewInterface) shadowOf(web(a)).getJavascriptInterface("beldafen");
    }

    /** Runs a page call on its own thread, as page script calls the bridge, then lets the UI thread run. */
    public static void js(Runnable call) throws InterruptedException {
        Thread t = new Thread(call);
        t.start();
        // Waits at most five seconds. If a bridge call hangs longer, the test goes on without it.
        t.join(5000);
        // Work the bridge call posted to the main looper runs only when the looper is idled here.
        shadowOf(getMainLooper()).idle();
    }

    /** Whether the log server got the statistic for the game since the test began. */
    private boolean logged(String event, String id) {
        // Copies the log first, so entries the stub server adds meanwhile do not disturb the
        // iteration.
        List<Map<String, String>> log = new ArrayList<>(StubServer.LOG);
        for (Map<String, String> hit : log.subList(logMark, log.size())) {
            String json = hit.get("json");
            // Matches whole quoted values. For event playGame the pattern ends in a quote, so an
            // entry of type playGameEnd does not match it, and id 101 does not match 1010.
            if (json != null && json.contains("\"detail_event_type\":\"" + event + "\"") && json.contains("\"id\":\"" + id + "\"")) return true;
        }
        return false;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog on screen; the click goes through the main looper. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void back(Activity a) {
        // onKeyUp, not onKeyDown, must take the Back key and finish the screen.
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void playButtonLoadsTheGameUnderItsMask() {
        H5GameBean bean = game("101");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                new Intent(FunApplication.get(), InfoActivity.class).putExtra("gameBean", (Parcelable) bean)).setup().get();
        info.findViewById(R.id.btn_play).performClick();
        ActivityController<PlayActivity> c = play(shadowOf(info).getNextStartedActivity());
        PlayActivity a = c.get();
        WebView web = web(a);
        // The play button hands the game bean on through InfoActivity's intent, and the web view
        // loads its play URL.
        assertEquals(bean.getPlayUrl(), url(a));
        // The user agent must end with the app's marker and version.
        assertTrue(web.getSettings().getUserAgentString().endsWith("/beldafen_android_app/" + Constant.Global.VERSION));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // The game just opened must be the first play-history row.
        assertEquals("101", DBManager.getInstance().getPlayHistoryDBHandler().getAll().get(0).getId());
        assertTrue(Downloads.count(StateReceiver.HISTORYCHANGE) > 0);
        // the page stops at 60 %: the mask stays after the 8 s animation, showing 60 %, and then offers its hide button
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(a.getString(R.string.play_loading_text, 60), text(a, R.id.progress_text));
        // Ten seconds of looper time runs every delayed step of the animation without real
        // waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, a.findViewById(R.id.loading_mask).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_hide_mask).getVisibility());
        a.findViewById(R.id.btn_hide_mask).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.loading_mask).getVisibility());
        back(a);
        // The end-of-play statistic is awaited only after the full teardown; both entries are
        // polled for because the log server receives them on other threads.
        c.pause().stop().destroy();
        await(() -> logged("playGame", "101") && logged("playGameEnd", "101"));
    }

    @Test
    public void landscapeGameFromAPushGoesBackToTheMainTabs() {
        // The third argument marks a launch from a push. The activity is built from the intent the
        // application recorded.
        PlayActivity.launch(FunApplication.get(), game("102"), true);
        PlayActivity a = play(shadowOf(FunApplication.get()).getNextStartedActivity()).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) a.findViewById(R.id.tool_panel)).getOrientation());
        back(a);
        // After a push launch, Back opens the main tabs rather than returning to a previous
        // screen.
        assertEquals(MainTabsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cpGameRowPlaysAtOnceWithoutMaskAdsOrPanel() {
        // The intent recorded by InfoActivity.launch is built straight into the player. For this
        // game the player shows no mask and no ad view, and it hides the layout's second child.
        InfoActivity.launch(FunApplication.get(), game("107"));
        PlayActivity a = play(shadowOf(FunApplication.get()).getNextStartedActivity()).get();
        assertEquals(game("107").getPlayUrl(), url(a));
        assertEquals(View.GONE, a.findViewById(R.id.loading_mask).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.facebook_ad)).getChildCount());
        assertEquals(View.GONE, ((ViewGroup) a.findViewById(R.id.layout)).getChildAt(1).getVisibility());
    }

    @Test
    public void finishedDownloadPlaysFromItsUnpackedFiles() throws Exception {
        H5GameBean bean = game("108");
        // The zip goes where the download code expects this game's archive, with a single
        // index.html inside.
        File zip = new File(DownloadTools.getDownloadPath(bean.getId()));
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("index.html"));
        out.write("<html>Word Grid</html>".getBytes("UTF-8"));
        out.close();
        // getTaskIdByUrl is given the game id here, as getDownloadPath is, so the row, the pool
        // key and the zip all refer to one task.
        DownloadInfo info = new DownloadInfo(DownloadTools.getTaskIdByUrl(bean.getId()));
        info.setState(DownloadInfo.DownloadState.FINISHED);
        // kept as the loader leaves a finished download: a row, and the task in the pool (which the app's start reloads)
        DownloadTaskBean task = new DownloadTaskBean(bean.getDownloadUrl(), zip.getPath(), info, null, bean);
        DBManager.getInstance().getDownloadTraceHandler().addDownload(task);
        DownloadStaticPool.downloadedTasks.put(info.getTaskId(), task);
        File index = new File(DownloadTools.gamesAbsPath, "108/index.html");
        // Playing unpacks the archive under gamesAbsPath/108 and loads its index through a file
        // URL with host localhost.
        assertEquals("file://localhost" + index.getPath(), url(play(launch(bean)).get()));
        assertTrue(index.exists());
        // with its files gone the game plays online, and the download is dropped
        zip.delete();
        index.delete();
        assertEquals(bean.getPlayUrl(), url(play(launch(bean)).get()));
        assertFalse(DownloadStaticPool.downloadedTasks.containsKey(info.getTaskId()));
    }

    @Test
    public void bridgeCallsReachTheGameScreen() throws Exception {
        PlayActivity a = play(launch(game("109"))).get();
        final XwalkViewAdapter.MyXWalkViewInterface page = page(a);
        // A one-slot array lets the worker thread hand getAppInfo's result back to the test.
        final String[] info = new String[1];
        js(() -> {
            page.pageStart();
            page.pageFps(42);
            info[0] = page.getAppInfo();
        });
        // curFps and onStartTime are read directly from the activity's fields after the bridge
        // calls.
        assertEquals(42, a.curFps);
        assertTrue(a.onStartTime > 0);
        JsonObject app = JsonParser.parseString(info[0]).getAsJsonObject();
        assertEquals(Constant.Global.VERSION, app.get("version").getAsString());
        // Both flags follow from start() reporting Wi-Fi.
        assertTrue(app.get("isWifi").getAsBoolean() && app.get("isNetAvailable").getAsBoolean());
        // page loaded and animation over: the mask closes
        shadowOf(web(a)).getWebChromeClient().onProgressChanged(web(a), 100);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        js(page::pageLoaded);
        assertEquals(View.GONE, a.findViewById(R.id.loading_mask).getVisibility());
        js(page::download);
        assertEquals(a.getString(R.string.download_add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadManager.getInstance().getDownloadTask("109") != null);
        js(page::close);
        assertTrue(a.isFinishing());
    }

    @Test
    public void showAdCountsDownThenCloses() throws Exception {
        PreferencesManager.getInstance().saveGPChannel("fbads");
        // The screen is opened only once the ad-id cache for that channel is filled.
        await(() -> CacheManager.getCacheOfKey(FunApplication.get(), CacheManager.KEY_CACHE_FBADS_ID_CHANNEL) != null);
        PlayActivity a = play(launch(game("104"))).get();
        final XwalkViewAdapter.MyXWalkViewInterface page = page(a);
        // The expected id is the stub config's entry for the back position, and the preloaded ad
        // view shows it in its label.
        String id = StubServer.data.getAsJsonObject("config").getAsJsonObject("fbAdChannels").get("fbads_back").getAsString();
        ViewGroup ad = (ViewGroup) ((ViewGroup) a.findViewById(R.id.houtie_ad)).getChildAt(0);
        assertEquals("Ad " + id, ((TextView) ad.getChildAt(0)).getText().toString());
        js(() -> page.showAd("back"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.houtie).getVisibility());
        assertEquals("3", text(a, R.id.houtie_ad_timer));
        // The timer counts down once a second: it reads 3 at the call and 2 after 1 s, and it is
        // cleared by 4 s, when tapping it closes the layer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", text(a, R.id.houtie_ad_timer));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", text(a, R.id.houtie_ad_timer));
        a.findViewById(R.id.houtie_ad_timer).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.houtie).getVisibility());
    }

    @Test
    public void failedAdShowsNoLayer() throws Exception {
        network(-1);
        PlayActivity a = play(launch(game("105"))).get();
        final XwalkViewAdapter.MyXWalkViewInterface page = page(a);
        // After network(-1) no ad is loaded into the container, and showAd then leaves the layer
        // hidden.
        assertEquals(0, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.houtie_ad)).getChildAt(0)).getChildCount());
        js(() -> page.showAd("back"));
        assertEquals(View.GONE, a.findViewById(R.id.houtie).getVisibility());
    }

    @Test
    public void mobileDataAsksFirstAndRemembersPlay() {
        network(ConnectivityManager.TYPE_MOBILE);
        PreferencesManager.getInstance().setNetRemind(true);
        H5GameBean bean = game("106");
        PlayActivity a = play(launch(bean)).get();
        // Declining the mobile-data prompt finishes the screen before any URL loads.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertNull(url(a));
        // Clearing the recorded dialog is needed because play waits for a URL or a dialog. A
        // leftover dialog would end the next wait at once.
        ShadowAlertDialog.reset();
        a = play(launch(bean)).get();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(bean.getPlayUrl(), url(a));
        ShadowAlertDialog.reset();
        // Having agreed once, the third launch shows no prompt and loads straight away.
        a = play(launch(bean)).get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(bean.getPlayUrl(), url(a));
    }

    @Test
    public void sharesGoToFacebookAndTwitter() throws Exception {
        H5GameBean bean = game("110");
        PlayActivity a = play(launch(bean)).get();
        a.findViewById(R.id.facebook).performClick();
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        js(page(a)::shareTwitter);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the formatted description, one space, then the play URL.
        assertEquals(a.getString(R.string.share_description, bean.getName()) + " " + bean.getPlayUrl(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void gameShortcutPlaysAtOnce() {
        PreferencesManager.getInstance().setAutoCreateShortcut(true);
        H5GameBean bean = game("102");
        UITools.createGameShortCutIcon(FunApplication.get(), bean);
        // The shortcut intent comes from Downloads.gameShortcut, after the icon was created with
        // auto-creation turned on.
        PlayActivity a = play(Downloads.gameShortcut("102")).get();
        assertEquals(bean.getPlayUrl(), url(a));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // A shortcut start is logged as its own statistic for the game.
        await(() -> logged("shortcutClick", "102"));
    }
}
