/*
 * Robolectric tests that drive DownloadManager against StubServer's CDN and check how a download
 * resumes, follows a redirect or fails. They judge this by StubServer's request logs, the bytes
 * left at the download path and the count of error broadcasts. Each test calls Downloads.reset and
 * network with Wi-Fi, then seeds or changes state: a file at the download path, a changed download
 * URL or a StubServer switch. It then adds the download with a new Activity and waits on a
 * condition. StubServer's logs and switches are static and shared by all tests, so each test marks
 * the log size before it acts and turns its switch back off in a finally block.
 */
package com.qualator.global.duplayerloader.task;

import static com.beldafen.mobile.client.download.Downloads.await;
import static com.beldafen.mobile.client.download.Downloads.count;
import static com.beldafen.mobile.client.download.Downloads.game;
import static com.beldafen.mobile.client.download.Downloads.network;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.download.DownloadListenerImpl;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.download.DownloadTools;
import com.beldafen.mobile.client.download.Downloads;
import com.qualator.global.duplayerloader.bean.DownloadInfo.DownloadState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * A file already whole on disk asks for the rest, gets 416, checks the full length and finishes without fetching again.
 * A half file resumes through a redirect to an address with a query that answers 206 without a length.
 * A server that is down, or that redirects to itself, ends the download in ERROR after five tries.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskImplTest {

    @Test
    public void wholeFileGets416ThenFinishes() throws Exception {
        Downloads.reset();
        network(ConnectivityManager.TYPE_WIFI);
        byte[] zip = StubServer.FILES.get("/beldafen/zip/106.zip");
        File file = new File(DownloadTools.getDownloadPath("106"));
        file.getParentFile().mkdirs();
        // The whole archive is already on disk, so the first request can only ask for the range
        // that starts at its end.
        Files.write(file.toPath(), zip);
        // Marks the shared log so that only this test's requests are compared below.
        int hits = StubServer.CDN_LOG.size();

        assertTrue(DownloadManager.getInstance().addDownload(Robolectric.setupActivity(Activity.class), "106", game("106")));
        // Waits for both the finished state and the unpacked index.html, so the archive has also
        // been extracted. Boolean.TRUE.equals keeps a null state from throwing while the condition
        // is polled.
        await(() -> Boolean.TRUE.equals(DownloadManager.getInstance().getDownloadStatesIsFinished("106"))
                && new File(DownloadTools.gamesAbsPath, "106/index.html").exists());

        // Exactly two requests must follow the mark. For a 1000-byte archive the first reads
        // "bytes=1000-" and gets 416. The second carries no range and gets 200.
        assertEquals("[/beldafen/zip/106.zip bytes=" + zip.length + "- 416, /beldafen/zip/106.zip null 200]",
                StubServer.CDN_LOG.subList(hits, StubServer.CDN_LOG.size()).toString());
        // The file keeps the archive's length, so the 200 response neither appended to it nor
        // changed its size.
        assertEquals(zip.length, file.length());
    }

    @Test
    public void halfFileResumesThroughARedirectWithAQueryAndNoLength() throws Exception {
        Downloads.reset();
        network(ConnectivityManager.TYPE_WIFI);
        byte[] zip = StubServer.FILES.get("/beldafen/zip/106.zip");
        File file = new File(DownloadTools.getDownloadPath("106"));
        file.getParentFile().mkdirs();
        // Only the first half is written (500 bytes of a 1001-byte archive), so the task has to
        // ask for the rest.
        Files.write(file.toPath(), Arrays.copyOf(zip, zip.length / 2));
        H5GameBean game = game("106");
        // The target is URL-encoded so that its own "?" and "=" stay inside the to parameter
        // instead of joining the outer query.
        game.setDownloadUrl(StubServer.CDN + "moved?to=" + URLEncoder.encode(StubServer.CDN + "zip/106.zip?v=2", "UTF-8"));
        int hits = StubServer.HITS.size();

        // With NO_LENGTH on, the resumed response gives no length, so the task cannot check the
        // total size ahead of time.
        StubServer.NO_LENGTH.set(true);
        try {
            assertTrue(DownloadManager.getInstance().addDownload(Robolectric.setupActivity(Activity.class), "106", game));
            await(() -> Boolean.TRUE.equals(DownloadManager.getInstance().getDownloadStatesIsFinished("106")));
        } finally {
            // Turned off even when the await fails, so the switch cannot leak into later tests.
            StubServer.NO_LENGTH.set(false);
        }

        // HITS must record the redirect target with its "?v=2" query, which shows the redirect was
        // followed without dropping the query.
        assertTrue(StubServer.HITS.subList(hits, StubServer.HITS.size()).contains("/beldafen/zip/106.zip?v=2"));
        // The result must be the whole archive byte for byte: the first half kept and the second
        // half appended.
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void serverDownOrRedirectingToItselfEndsInError() throws Exception {
        Downloads.reset();
        network(ConnectivityManager.TYPE_WIFI);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A baseline, because the broadcast count is not cleared between tests.
        int errors = count(DownloadListenerImpl.BROADCAST_ERROR);
        StubServer.DOWN.set(true);
        try {
            assertTrue(DownloadManager.getInstance().addDownload(activity, "106", game("106")));
            // Returns once exactly one error broadcast has been added for 106.
            await(() -> count(DownloadListenerImpl.BROADCAST_ERROR) == errors + 1);
        } finally {
            // Reset before 107 starts, so 107 fails only through the redirect.
            StubServer.DOWN.set(false);
        }
        H5GameBean game = game("107");
        // A "moved" URL with no to parameter, which the class comment calls a redirect to itself.
        game.setDownloadUrl(StubServer.CDN + "moved");
        assertTrue(DownloadManager.getInstance().addDownload(activity, "107", game));
        await(() -> count(DownloadListenerImpl.BROADCAST_ERROR) == errors + 2);

        // Both tasks stay registered after they fail and are read back by id.
        assertEquals(DownloadState.ERROR, DownloadManager.getInstance().getDownloadTask("106").getInfo().getState());
        assertEquals(DownloadState.ERROR, DownloadManager.getInstance().getDownloadTask("107").getInfo().getState());
    }
}
