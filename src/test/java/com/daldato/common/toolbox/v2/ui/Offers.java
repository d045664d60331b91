/*
 * Shared helpers for the toolbox tests. get fetches JSON for the known publisher, host builds a
 * Host activity around the resulting ToolProject, and list and names read a tab's app rows out of
 * its pager. waitFor, settle and holdRequests coordinate the real pool threads with Robolectric's
 * main looper. flushStats runs delayed stats uploads, while uploads and events read what
 * ToolboxServer.HITS recorded. Host implements TabFragment.ITabFragmentHost so that TabFragments
 * can run without ToolTabActivity's onCreate.
 */
package com.daldato.common.toolbox.v2.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.ToolboxThreadPool;
import com.daldato.common.toolbox.v2.ToolData;
import com.daldato.common.toolbox.v2.ToolProject;
import com.daldato.common.toolbox.v2.stats.ToolStatsCore;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.ToolboxServer;

/**
 * For the toolbox tests, which begin behind the licence check: the project as the stand-in offers
 * server answers it, a host for its tabs, waits, and the stats uploads the server took.
 */
public class Offers {
    /** The publisher the stand-in server knows (licence and child in its data file). */
    public static final String LS = "ls-demo", CH = "child-demo";

    public static String get(String path) throws Exception {
        StubServer.start();
        // ls and child are appended with '&', so callers pass a path that already ends a query;
        // for example "project?" becomes project?&ls=ls-demo&child=child-demo.
        try (InputStream in = new URL("http://stats.example/toolbox/" + path + "&ls=" + LS + "&child=" + CH).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The tabs of the project, page 1 of the first shown. */
    public static Host host() throws Exception {
        // The project travels as a Serializable extra, which Host.onCreate reads back.
        Intent intent = new Intent().putExtra("project", new ToolProject(LS, CH, get("project?")));
        Host host = Robolectric.buildActivity(Host.class, intent).setup().get();
        // Runs whatever setup posted to the main looper before the host is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    public static ListView list(Host host, int tab) {
        // The cast shows that the fragment's root view is the ListView itself.
        return (ListView) ((SlidePageFragmentAdapter) host.pager.getAdapter()).findFragmentByPosition(tab).getView();
    }

    public static List<String> names(ListView list) {
        List<String> l = new ArrayList<>();
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        // The wrapped adapter skips the header and footer, so only app rows are named; a null
        // adapter gives an empty list.
        for (int i = 0; a != null && i < a.getWrappedAdapter().getCount(); i++) l.add(((ToolData) a.getWrappedAdapter().getItem(i)).name);
        return l;
    }

    /** Runs the main looper until c holds (pool threads fetch in real time); at most 10 s. */
    public static void waitFor(BooleanSupplier c) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit; the sleep lets pool threads progress, and
        // idling delivers their results.
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails an assertion instead of returning quietly.
        assertTrue(c.getAsBoolean());
    }

    /** Waits until the toolbox pool has run every request, then runs their callbacks on the main looper. */
    public static void settle() throws Exception {
        Field f = ToolboxThreadPool.class.getDeclaredField("executor");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(ToolboxThreadPool.getInstance());
        // Completed equals submitted only when no task is still queued or running.
        waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the toolbox pool's threads busy, so that requests wait in its queue until the latch is released. */
    public static CountDownLatch holdRequests() throws InterruptedException {
        // busy reaches zero only when all five blockers have started, so five pool threads stay
        // held until release is counted down.
        CountDownLatch release = new CountDownLatch(1), busy = new CountDownLatch(5);
        for (int i = 0; i < 5; i++)
            ToolboxThreadPool.getInstance().execute(() -> {
                busy.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            });
        busy.await();
        return release;
    }

    /** How many live threads have this name. */
    public static long threads(String name) {
        // Counts across every thread in the JVM, so callers compare against a count taken earlier.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> name.equals(t.getName())).count();
    }

    /** Lets the stats thread's delayed upload run now. */
    public static void flushStats() throws Exception {
        // Moves the shadow clock forward so the delayed message is due, then idles the stats
        // handler's own looper, which is not the main one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Field f = ToolStatsCore.class.getDeclaredField("handler");
        f.setAccessible(true);
        shadowOf(((Handler) f.get(ToolStatsCore.getInstance(RuntimeEnvironment.getApplication()))).getLooper()).idle();
    }

    /** The stats uploads from index from of the server's record on: their parameters, body and status. */
    public static List<Map<String, String>> uploads(int from) {
        List<Map<String, String>> l = new ArrayList<>();
        // subList is a view of the live list, so the lock is held while it is walked.
        synchronized (ToolboxServer.HITS) {
            for (Map<String, String> h : ToolboxServer.HITS.subList(from, ToolboxServer.HITS.size()))
                if ("/orts/rp".equals(h.get("path"))) l.add(h);
        }
        return l;
    }

    public static JsonArray events(Map<String, String> upload) {
        // The upload body is a JSON array with one element per event.
        return JsonParser.parseString(upload.get("body")).getAsJsonArray();
    }

    /** Stands in for ToolTabActivity (whose onCreate runs the licence check) as the TabFragments' host. */
    public static class Host extends FragmentActivity implements TabFragment.ITabFragmentHost {
        /**
         * Package-private so that tests in this package can read the pager directly.
         */
        ViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            pager.setId(R.id.tab_view_pager);
            setContentView(pager);
            // Initialised before the adapter is set, ahead of any fragment the adapter creates.
            ShowReportManager.getInstance().init(getApplicationContext());
            pager.setAdapter(new SlidePageFragmentAdapter(getSupportFragmentManager(),
                    ((ToolProject) getIntent().getSerializableExtra("project")).tabs, "default", 1));
        }

        /**
         * Every log id may report, and setReported keeps nothing, so the host never holds back a
         * show report.
         */
        public boolean canReport(String logId) {
            return true;
        }

        public void setReported(String logId) {
        }

        public int getCurrentItem() {
            return pager.getCurrentItem();
        }

        public ToolClickHandler getToolClickHandler() {
            // A new handler is created on every call, bound to this host.
            return new ToolClickHandler(this);
        }
    }
}
