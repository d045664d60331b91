/*
 * Follows a game download from the game page's button to its end. Each test sets the network type
 * with Downloads.network, opens InfoActivity for a stub game and clicks its download button. The
 * cases cover a Wi-Fi download, an archive whose target folder is blocked, no network, and mobile
 * data, where a dialog asks first. A successful download unzips the game, relabels the button,
 * records a finished game, broadcasts a launcher shortcut and plays the local index.html.
 */
package com.beldafen.mobile.client.download;

import static com.beldafen.mobile.client.download.Downloads.await;
import static com.beldafen.mobile.client.download.Downloads.game;
import static com.beldafen.mobile.client.download.Downloads.gameShortcut;
import static com.beldafen.mobile.client.download.Downloads.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;
import com.qualator.global.duplayerloader.bean.DownloadInfo.DownloadState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** D1: the game page's download button, through the loader and the unzip, to the shortcut and offline play. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private FunApplication app;

    @Before
    public void setUp() {
        // Pools, trace rows and download folders are shared across the JVM, so they are emptied
        // before every test.
        Downloads.reset();
        app = FunApplication.get();
    }

    private TextView gamePageButton(String id) {
        // The plain activity only serves as a caller for InfoActivity.launch. Its recorded intent
        // then builds the real page, so the game arrives the way the app passes it.
        Activity home = Robolectric.setupActivity(Activity.class);
        InfoActivity.launch(home, game(id));
        InfoActivity page = Robolectric.buildActivity(InfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return page.findViewById(R.id.download);
    }

    @Test
    public void downloadUnzipsShowsDownloadedMakesTheShortcutAndPlaysOffline() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // With auto-create on, the shortcut broadcast comes at the end of a download, so the test
        // waits on it instead of on a task state.
        PreferencesManager.getInstance().setAutoCreateShortcut(true);
        TextView button = gamePageButton("101");
        button.performClick();
        await(() -> gameShortcut("101") != null);

        assertEquals(app.getString(R.string.download_btn_downloaded), button.getText().toString());
        File index = new File(DownloadTools.gamesAbsPath, "101/index.html");
        // Reading the unpacked index.html and finding the game's name in it shows that the archive
        // was extracted, not only fetched.
        assertTrue(new String(Files.readAllBytes(index.toPath())).contains("Block Drop"));
        assertEquals("101", DBManager.getInstance().getDownloadTraceHandler().getAllFinishedGames().get(0).getId());

        PlayActivity game = Robolectric.buildActivity(PlayActivity.class, gameShortcut("101")).setup().get();
        WebView view = game.findViewById(R.id.webview);
        await(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals("file://localhost" + index, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void anArchiveThatCannotBeUnpackedFailsTheDownload() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        PreferencesManager.getInstance().setAutoCreateShortcut(true);
        // A plain file at the path of the game's folder stands in the way of the folder the unzip
        // needs.
        File taken = new File(DownloadTools.gamesAbsPath, "103"); // a file where the game's folder goes
        taken.getParentFile().mkdirs();
        taken.createNewFile();
        gamePageButton("103").performClick();
        await(() -> DownloadManager.getInstance().getDownloadTask("103").getInfo().getState() == DownloadState.ERROR);
        // A failed task is never moved to downloadedTasks, written as a finished game, or given a
        // shortcut.
        assertFalse(DownloadStaticPool.downloadedTasks.containsKey(DownloadTools.getTaskIdByUrl("103")));
        assertTrue(DBManager.getInstance().getDownloadTraceHandler().getAllFinishedGames().isEmpty());
        assertNull(gameShortcut("103"));
    }

    @Test
    public void noNetworkOnlyTellsSo() {
        // Any negative type clears the active network.
        network(-1);
        gamePageButton("102").performClick();
        assertEquals(app.getString(R.string.download_toast_net_not_available), ShadowToast.getTextOfLatestToast());
        // Without a network no task is registered at all, so the game id finds nothing.
        assertNull(DownloadManager.getInstance().getDownloadTask("102"));
    }

    @Test
    public void mobileDataAsksFirstAndDownloadsNow() {
        network(ConnectivityManager.TYPE_MOBILE);
        PreferencesManager.getInstance().setNetDownloadRemind(false);
        gamePageButton("104").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.download_3g_dialog_msg), shadowOf(dialog).getMessage().toString());
        // The positive button starts the download at once. The wait ends when the task appears in
        // downloadedTasks under the id derived from "104".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> DownloadStaticPool.downloadedTasks.containsKey(DownloadTools.getTaskIdByUrl("104")));
    }
}
