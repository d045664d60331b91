package com.qualator.global.duplayerloader.task;

import static com.beldafen.mobile.client.download.Downloads.await;
import static com.beldafen.mobile.client.download.Downloads.game;
import static com.beldafen.mobile.client.download.Downloads.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.download.DownloadTools;
import com.beldafen.mobile.client.download.Downloads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** L1: a file already whole on disk asks for the rest, gets 416, checks the full length and finishes without fetching again. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskImplTest {

    @Test
    public void wholeFileGets416ThenFinishes() throws Exception {
        Downloads.reset();
        network(ConnectivityManager.TYPE_WIFI);
        byte[] zip = StubServer.FILES.get("/beldafen/zip/106.zip");
        File file = new File(DownloadTools.getDownloadPath("106"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), zip);
        int hits = StubServer.CDN_LOG.size();

        assertTrue(DownloadManager.getInstance().addDownload(Robolectric.setupActivity(Activity.class), "106", game("106")));
        await(() -> Boolean.TRUE.equals(DownloadManager.getInstance().getDownloadStatesIsFinished("106"))
                && new File(DownloadTools.gamesAbsPath, "106/index.html").exists());

        assertEquals("[/beldafen/zip/106.zip bytes=" + zip.length + "- 416, /beldafen/zip/106.zip null 200]",
                StubServer.CDN_LOG.subList(hits, StubServer.CDN_LOG.size()).toString());
        assertEquals(zip.length, file.length());
    }
}
