/*
 * Checks how ToolStatsCore stores reported events and uploads them to the toolbox server. Each
 * test resets the private static singleton, builds a fresh core and flushes its start-up upload.
 * It then records how many server hits already exist, so Offers.uploads sees only this test's
 * uploads. Every report is followed by flushStats, which advances the clock and runs the stats
 * thread's looper, so a delayed upload happens at once.
 */
package com.daldato.common.toolbox.v2.stats;

import static org.junit.Assert.assertEquals;

import com.daldato.common.toolbox.v2.ui.Offers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.ToolboxServer;

/** Events kept in toolbox_ts.db, uploaded in signed batches to the stand-in stats server. */
@RunWith(RobolectricTestRunner.class)
public class ToolStatsCoreTest {
    private ToolStatsCore core;
    /**
     * Size of ToolboxServer.HITS after start-up; entries before this index belong to setup or
     * earlier tests.
     */
    private int hits;

    /** Each test gets its own core (database in this test's files, own thread) and leaves none of its rows behind. */
    @Before
    public void newCore() throws Exception {
        // The core is also dropped before each test, which guards against one left over by another
        // test class.
        dropCore();
        StubServer.start();
        core = ToolStatsCore.getInstance(RuntimeEnvironment.getApplication());
        Offers.flushStats(); // its start-up run
        hits = ToolboxServer.HITS.size();
    }

    @After
    public void dropCore() throws Exception {
        Field f = ToolStatsCore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void eventsGoUpSignedInBatchesOfAtMost100() throws Exception {
        // 100 normal events plus one real-time event: rows 0 to 99 fill the first batch, and row
        // 100 is left for the next one.
        for (int i = 0; i < 101; i++) report(Offers.LS, i, i < 100 ? ToolStatsCore.Priority.NORMAL : ToolStatsCore.Priority.REAL_TIME);
        Offers.flushStats();
        report(Offers.LS, 101, ToolStatsCore.Priority.REAL_TIME);
        Offers.flushStats();
        List<Map<String, String>> uploads = Offers.uploads(hits);
        assertEquals(2, uploads.size());
        // the server took both (it checks s = MD5(body, ts, licence)); the second holds the row left over and the new one
        assertEquals("200", uploads.get(0).get("status"));
        assertEquals(100, Offers.events(uploads.get(0)).size());
        assertEquals("200", uploads.get(1).get("status"));
        assertEquals(2, Offers.events(uploads.get(1)).size());
        // seq rises by one for each accepted batch.
        assertEquals(Long.parseLong(uploads.get(0).get("seq")) + 1, Long.parseLong(uploads.get(1).get("seq")));
    }

    @Test
    public void refusedUploadKeepsTheEvents() throws Exception {
        // The server does not know this publisher and refuses the upload; the refused event stays
        // stored and is sent again with the next one.
        report("ls-unknown", 0, ToolStatsCore.Priority.REAL_TIME);
        Offers.flushStats();
        report("ls-unknown", 1, ToolStatsCore.Priority.REAL_TIME);
        Offers.flushStats();
        List<Map<String, String>> uploads = Offers.uploads(hits);
        assertEquals(2, uploads.size());
        assertEquals("403", uploads.get(1).get("status"));
        assertEquals(2, Offers.events(uploads.get(1)).size());
        // A refused batch does not advance seq, so the retry reuses the same value.
        assertEquals(uploads.get(0).get("seq"), uploads.get(1).get("seq"));
    }

    @Test
    public void eventWithoutChildLeavesTheUploadsRunning() throws Exception {
        // The child is null; the assertions show this event reaches no upload while later events
        // still go up.
        core.reportEvent(Offers.LS, null, "{\"key\":\"show\"}", ToolStatsCore.Priority.REAL_TIME);
        Offers.flushStats();
        report(Offers.LS, 1, ToolStatsCore.Priority.REAL_TIME);
        Offers.flushStats();
        List<Map<String, String>> uploads = Offers.uploads(hits);
        assertEquals(1, uploads.size());
        assertEquals("200", uploads.get(0).get("status"));
        assertEquals(1, Offers.events(uploads.get(0)).size());
    }

    private void report(String ls, int n, ToolStatsCore.Priority priority) {
        // n makes each event body distinct.
        core.reportEvent(ls, Offers.CH, "{\"key\":\"show\",\"n\":" + n + "}", priority);
    }
}
