/*
 * Helpers shared by the screen tests. serverUp resets the stub server and empties the waiting map
 * of every static Volley queue in HomeFragment and H5GameListFragment. main and open build
 * activities. await advances the paused main looper in 20 ms steps while pool threads run in real
 * time. rows gives the names a list shows and names the expected ones, so tests can compare lists
 * directly. drag, pullDown and scrollToEnd feed raw touch events. The usual order is serverUp in
 * setup, then open a screen, await its rows, and drag.
 */
package com.beldafen.mobile.client.uis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.beldafen.mobile.client.uis.fragments.H5GameListFragment;
import com.beldafen.mobile.client.uis.fragments.HomeFragment;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the start, home and catalog tests: the main screen as the app opens it, its lists, waits. */
public class Screens {
    /**
     * Negating likeNum sorts in descending order: likes of 12 and 40 become -12 and -40, so the
     * game with 40 comes first.
     */
    public static final Comparator<JsonObject> MOST_LIKED = Comparator.comparing(g -> -g.get("likeNum").getAsInt());
    /**
     * The "added" values are compared as text and reversed, so the order is newest first only
     * where that text sorts the way the times it holds do.
     */
    public static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject g) -> g.get("added").getAsString()).reversed();

    /**
     * The stub server up, with an empty request log. Also forgets the requests that earlier tests left in flight on
     * the queue the lists keep from the first test (a static copy): a test's end drops their deliveries, so they never
     * finish, and Volley would hold back every later request for the same address behind them.
     */
    public static void serverUp() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger uses this screen, not keys
        StubServer.start();
        // Serves again even if an earlier test left the server down, and forgets earlier hits.
        StubServer.DOWN.set(false);
        StubServer.HITS.clear();
        try {
            // Only fields of type RequestQueue are touched, and they are read as static fields
            // through f.get(null).
            for (Class<?> c : new Class<?>[]{HomeFragment.class, H5GameListFragment.class})
                for (Field f : c.getDeclaredFields())
                    if (f.getType() == RequestQueue.class) {
                        // This is Volley's private map; if it cannot be found, the
                        // ReflectiveOperationException is rethrown unchecked and setup fails.
                        Field waiting = RequestQueue.class.getDeclaredField("mWaitingRequests");
                        f.setAccessible(true);
                        waiting.setAccessible(true);
                        ((Map<?, ?>) waiting.get(f.get(null))).clear();
                    }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** MainTabsActivity as Welcome and Guide start it (MainTabsActivity.launch: no extras). */
    public static ActivityController<MainTabsActivity> main() {
        return Robolectric.buildActivity(MainTabsActivity.class).setup();
    }

    /** The activity the intent names, started with it; it must be of class c. */
    public static <T extends Activity> T open(Intent intent, Class<T> c) {
        // Fails before building if the intent names some other activity than the caller expects.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Runs the main looper and its clock (20 ms a step) until the condition holds; pool threads work meanwhile. */
    public static void await(BooleanSupplier done) {
        // The 15 s limit is wall-clock time, not looper time; the condition is checked before each
        // step, so a condition that already holds returns without idling.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Advances the paused looper's clock and runs whatever falls due within it, so delayed
            // posts fire too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The real 10 ms sleep gives pool threads and the server time to answer; an
                // interrupt is rethrown unchecked.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static PullToRefreshListView refreshList(Activity a) {
        return (PullToRefreshListView) a.findViewById(R.id.pulltorefreshlistview);
    }

    /** The names of the games in the activity's game list, in order. */
    public static List<String> rows(Activity a) {
        // The adapter may also hold header and footer items, so only H5GameBean items count as
        // rows.
        ListAdapter adapter = refreshList(a).getRefreshableView().getAdapter();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof H5GameBean) l.add(((H5GameBean) adapter.getItem(i)).getName());
        return l;
    }

    /** The names of the data file's games (those of ids, or all) in the server's order. */
    public static List<String> names(Comparator<JsonObject> order, String... ids) {
        // With no ids every game is kept; otherwise ids are matched as strings against each game's
        // "id".
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : StubServer.GAMES.values())
            if (ids.length == 0 || List.of(ids).contains(g.get("id").getAsString())) l.add(g);
        l.sort(order);
        List<String> names = new ArrayList<>();
        for (JsonObject g : l) names.add(g.get("name").getAsString());
        return names;
    }

    /** Drags a finger over the view from (100, from) to (100, to) and lifts it. */
    public static void drag(View v, int from, int to) {
        long t = SystemClock.uptimeMillis();
        // Steps 20 px toward to, with DOWN at the first point and MOVE after. From 100 to 700 that
        // gives a DOWN at 100 and MOVEs at 120 to 700, 31 events. A distance that isn't a multiple
        // of 20 stops short, but the UP below is still sent at to. All events share the time t.
        for (int y = from; from < to ? y <= to : y >= to; y += from < to ? 20 : -20)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, y == from ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Pulls the list down from its top and lets go (pull to refresh). */
    public static void pullDown(View v) {
        // A 600 px drag downward from y 100.
        drag(v, 100, 700);
    }

    /** Scrolls the list to its end with a finger and lets it come to rest (the lists page on rest). */
    public static void scrollToEnd(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out the rows that came last
        // Drags upward from 300 to -5000, in 265 steps of 20 px, far more than a page of rows.
        drag(v, 300, -5000);
        // Two seconds of looper time let the list settle before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
