/*
 * Runs the Crosswalk library service under Robolectric and reads the stub server's CDN log and
 * report log to count library fetches and error reports. One test starts the service with the
 * intent the app start already sent, twice in a row. The other seeds the downloaded file and fires
 * the download manager's broadcast at a service that was only created. The counters are compared
 * with values taken at the start of a test, so entries left by earlier tests don't matter.
 * stopped() takes one stop record off the shadow's queue, so each wait on it matches one stop of
 * this service.
 */
package com.beldafen.mobile.client.service;

import static com.beldafen.mobile.client.download.Downloads.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.download.XwalkLibDownloadManager;
import com.beldafen.mobile.client.download.XwalkLibDownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** D4: the Crosswalk library: fetched, unzipped and MD5-checked by the service the app start asks for; copied once checked. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSoServiceTest {
    private FunApplication app;
    private File lib;

    @Before
    public void setUp() {
        Downloads.reset();
        app = FunApplication.get();
        // Where the checked library ends up; the tests only look at whether it exists and what
        // bytes it holds.
        lib = new File(app.getDir("lib", 0), "libxwalkcore.so");
    }

    /**
     * Counts CDN requests for the library path prefix; callers compare this with a count taken
     * earlier, never with a fixed number.
     */
    private long fetches() {
        return StubServer.CDN_LOG.stream().filter(s -> s.startsWith("/beldafen/app/support/libxwalkcore_")).count();
    }

    /**
     * String.valueOf turns a log entry with no "json" into the text "null", so such entries are
     * simply not counted instead of throwing.
     */
    private long reports() {
        return StubServer.LOG.stream().filter(m -> String.valueOf(m.get("json")).contains("soLibError")).count();
    }

    /**
     * A null intent, meaning no stop has been recorded yet, gives false, as does a stop of any
     * other service.
     */
    private static boolean isThis(Intent i) {
        return i != null && i.getComponent().getClassName().equals(DownloadSoService.class.getName());
    }

    /**
     * Each call removes the next stop record, so a stop of another service is used up here and the
     * wait polls again.
     */
    private boolean stopped() {
        return isThis(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void wrongMd5StopsTheServiceThenIsDeletedReportedAndFetchedAgain() {
        // Reuses the start the app itself already asked for, so the service sees the same intent;
        // get() throws if the app never started it.
        Intent start = shadowOf(app).getAllStartedServices().stream().filter(DownloadSoServiceTest::isThis).findFirst().get();
        long fetched = fetches(), reported = reports();
        // No flags, start id 1.
        ServiceController<DownloadSoService> service = Robolectric.buildService(DownloadSoService.class, start).create().startCommand(0, 1);
        await(this::stopped);
        // Destroyed before the second build, so the next start runs on a fresh instance.
        service.destroy();
        assertEquals(fetched + 1, fetches());
        // The failed check leaves the fetched file in place but copies nothing into the lib dir.
        assertTrue(new File(XwalkLibDownloadTask.TARGET_FILE_PATH).exists());
        assertFalse(lib.exists());

        Robolectric.buildService(DownloadSoService.class, start).create().startCommand(0, 1); // the next start
        // The second start must first send the error report, then stop after fetching again: two
        // fetches in all, one per start.
        await(() -> reports() > reported);
        await(this::stopped);
        assertEquals(fetched + 2, fetches());
        assertFalse(lib.exists());
    }

    @Test
    public void checkedLibraryIsCopiedIntoTheLibDirAndTheServiceStops() throws Exception {
        // Any bytes will do, since only an exact copy is checked.
        byte[] so = "checked library".getBytes();
        // The target's directory may not exist yet in a fresh run.
        new File(XwalkLibDownloadTask.TARGET_FILE_PATH).getParentFile().mkdirs();
        Files.write(new File(XwalkLibDownloadTask.TARGET_FILE_PATH).toPath(), so);
        // Only created, never started: the manager's broadcast alone must make it copy the file
        // and stop.
        Robolectric.buildService(DownloadSoService.class).create();
        XwalkLibDownloadManager.getInstance().sendBroadcast();
        await(this::stopped);
        assertArrayEquals(so, Files.readAllBytes(lib.toPath()));
    }
}
