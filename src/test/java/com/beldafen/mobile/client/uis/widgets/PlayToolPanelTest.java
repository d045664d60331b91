/*
 * Checks the like button on the game screen's tool panel against StubServer, which keeps a like
 * count per game id in LIKES and records request paths in HITS. Each test opens a game through
 * PlayActivityTest's launch and play helpers. It waits for the panel's LikeTask to finish on
 * BaseTaskImpl's pool and for the label to carry the server's count. It then taps like and
 * compares the server's record with the local like state in DBManager. Three cases are covered:
 * online, offline after opening, and offline from the start.
 */
package com.beldafen.mobile.client.uis.widgets;

import static com.beldafen.mobile.client.download.Downloads.await;
import static com.beldafen.mobile.client.download.Downloads.game;
import static com.beldafen.mobile.client.download.Downloads.network;
import static com.beldafen.mobile.client.uis.activitys.PlayActivityTest.launch;
import static com.beldafen.mobile.client.uis.activitys.PlayActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.BaseTaskImpl;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.download.Downloads;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import stubserver.StubServer;

/** Likes from the game's tool panel (P6), counted by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PlayToolPanelTest {
    @Before
    public void start() {
        // Downloads state is shared across tests, so it is cleared first, and every test starts on
        // Wi-Fi; tests that go offline switch the network themselves.
        Downloads.reset();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * The button's current text, compared against the formatted like strings.
     */
    static String like(Activity a) {
        return ((Button) a.findViewById(R.id.like)).getText().toString();
    }

    /** Opens the game and waits for its panel to show the server's count under the label. */
    static Activity open(final String id, final int label) {
        final Activity a = play(launch(game(id))).get();
        // the label may show the game's own count before the server's: wait for the read itself
        Object pool = ReflectionHelpers.getStaticField(BaseTaskImpl.class, "mThreadPool");
        await(() -> Downloads.idle(pool, PlayToolPanel.LikeTask.class));
        // Results posted to the main looper run only when it is idled, so this applies the
        // finished LikeTask's result to the button.
        shadowOf(Looper.getMainLooper()).idle();
        // The containsKey check comes first so the label is never formatted with a missing count;
        // the label must equal the given string resource formatted with the server's count.
        await(() -> StubServer.LIKES.containsKey(id) && like(a).equals(a.getString(label, StubServer.LIKES.get(id))));
        return a;
    }

    static boolean liked(String id) {
        // Reads the local like record for this game id from the database, independent of what the
        // button shows.
        return DBManager.getInstance().getLikeStateDBHandler().has(id);
    }

    @Test
    public void likeCountsOnceOnTheServer() {
        Activity a = open("111", R.string.play_tool_like);
        // This is the count before the tap; both the label and the server must move to exactly
        // count + 1.
        final int count = StubServer.LIKES.get("111");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tool_panel).getVisibility());
        a.findViewById(R.id.like).performClick();
        // The label changes at once, before the server's answer, to the liked string with count +
        // 1.
        assertEquals(a.getString(R.string.play_tool_liked, count + 1), like(a));
        await(() -> liked("111") && StubServer.LIKES.get("111") == count + 1);
        // A second tap on the same screen; its effect is checked only after the game is reopened.
        a.findViewById(R.id.like).performClick();
        // opened again, the game shows as liked; the second tap added nothing
        open("111", R.string.play_tool_liked);
        assertEquals(count + 1, (int) StubServer.LIKES.get("111"));
    }

    @Test
    public void offlineLikeShowsNoNumber() {
        Activity a = open("112", R.string.play_tool_like);
        network(-1);
        StubServer.DOWN.set(true);
        // HITS only grows, so its current size marks where requests made after the tap begin.
        final int mark = StubServer.HITS.size();
        try {
            a.findViewById(R.id.like).performClick();
            // HITS is copied before streaming because the server may be appending to it; the wait
            // ends when a click request with func=1 appears after the mark.
            await(() -> new ArrayList<>(StubServer.HITS).stream().skip(mark).anyMatch(h -> h.matches("/beldafen/click.*func=1.*")));
        } finally {
            // DOWN is static, so it is restored even if the wait fails; otherwise later tests
            // would meet a refusing server.
            StubServer.DOWN.set(false);
        }
        // With the request failed, the label falls back to the like text without a number, and no
        // local like is stored.
        assertEquals(a.getString(R.string.play_tool_like_no_number), like(a));
        assertFalse(liked("112"));
    }

    @Test
    public void openedOfflineTheGameCanStillBeLiked() {
        network(-1);
        StubServer.DOWN.set(true);
        try {
            Activity a = play(launch(game("113"))).get();
            await(() -> Downloads.idle(ReflectionHelpers.getStaticField(BaseTaskImpl.class, "mThreadPool"), PlayToolPanel.LikeTask.class));
            shadowOf(Looper.getMainLooper()).idle();
            // No server read succeeded, so the label carries the like count from the game object
            // itself.
            assertEquals(a.getString(R.string.play_tool_like, game("113").getLikeNum()), like(a));
            final int mark = StubServer.HITS.size();
            a.findViewById(R.id.like).performClick();
            // The tap still sends the click request even though the screen was opened offline.
            await(() -> new ArrayList<>(StubServer.HITS).stream().skip(mark).anyMatch(h -> h.matches("/beldafen/click.*func=1.*")));
        } finally {
            StubServer.DOWN.set(false);
        }
    }
}
