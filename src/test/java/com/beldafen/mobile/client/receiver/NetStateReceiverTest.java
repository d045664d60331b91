/*
 * Checks that a download resumes across a network change. The test writes the first half of game
 * 105's archive where its download goes, starts the download on mobile data and picks the dialog's
 * neutral button. It then switches to Wi-Fi and sends CONNECTIVITY_ACTION so the app picks the
 * download up again. The stub CDN log shows whether the file was fetched, and with what range.
 */
package com.beldafen.mobile.client.receiver;

import static com.beldafen.mobile.client.download.Downloads.await;
import static com.beldafen.mobile.client.download.Downloads.game;
import static com.beldafen.mobile.client.download.Downloads.network;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.download.DownloadStaticPool;
import com.beldafen.mobile.client.download.DownloadTaskBean;
import com.beldafen.mobile.client.download.DownloadTools;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.qualator.global.duplayerloader.bean.DownloadInfo.DownloadState;
import com.qualator.global.duplayerloader.task.DownloadBaseTask;
import com.qualator.global.duplayerloader.task.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/** D3: a download put off on mobile data, its file cut half way by an earlier transfer, resumes on Wi-Fi from where it stopped. */
@RunWith(RobolectricTestRunner.class)
public class NetStateReceiverTest {

    @Test
    public void wifiResumesALaterDownloadFromItsPartialFile() throws Exception {
        Downloads.reset();
        network(ConnectivityManager.TYPE_MOBILE);
        PreferencesManager.getInstance().setNetDownloadRemind(false);
        // Example: for an archive of 1000 bytes, 500 are written here, and the resumed request
        // must ask for "bytes=500-".
        byte[] zip = StubServer.FILES.get("/beldafen/zip/105.zip");
        File file = new File(DownloadTools.getDownloadPath("105"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.copyOf(zip, zip.length / 2));
        MainTabsActivity main = Robolectric.setupActivity(MainTabsActivity.class);
        DownloadManager.getInstance().addDownload(main, "105", game("105"));
        // The CDN log size is taken before the dialog choice, so any fetch after it would grow the
        // log.
        int fetched = StubServer.CDN_LOG.size();
        // The neutral button puts the download off: the task stays TOSTART.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting until the download pool holds no DownloadTask ensures that a fetch, had one
        // started, would already be logged.
        await(() -> Downloads.idle(DownloadBaseTask.getThreadpool(), DownloadTask.class));
        DownloadTaskBean task = DownloadManager.getInstance().getDownloadTask("105");
        assertEquals(DownloadState.TOSTART, task.getInfo().getState()); // waits for Wi-Fi, nothing fetched
        assertEquals(fetched, StubServer.CDN_LOG.size());

        network(ConnectivityManager.TYPE_WIFI);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // containsValue tests for this very task object reaching downloadedTasks.
        await(() -> DownloadStaticPool.downloadedTasks.containsValue(task));

        // The full file matching the archive shows that the second half was appended to the kept
        // half rather than replacing it.
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
        // The log line records a range request from the partial length, answered with status 206.
        assertTrue(StubServer.CDN_LOG.contains("/beldafen/zip/105.zip bytes=" + zip.length / 2 + "- 206"));
    }
}
