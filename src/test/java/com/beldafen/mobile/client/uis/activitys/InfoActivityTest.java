/*
 * Drives the game info screen under Robolectric against the stub server. One test reaches it by
 * tapping a search row, checks the shown fields against the stub's game 104, and then follows its
 * links to a tag, to another game and to play. The other test builds the screen directly from game
 * 101 and opens and closes the screenshot viewer. Both borrow waitFor and open from
 * SearchActivityTest, which poll the main looper while network replies arrive on other threads;
 * text reads a TextView and idle advances the main looper's clock.
 */
package com.beldafen.mobile.client.uis.activitys;

import static com.beldafen.mobile.client.uis.activitys.SearchActivityTest.open;
import static com.beldafen.mobile.client.uis.activitys.SearchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The game page (I1) and its screenshot viewer (I2) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void gamePageFromASearchRow() throws Exception {
        StubServer.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("Gem");
        final ListView list = (ListView) search.findViewById(R.id.search_result_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than one child means at least one result row besides the list's footer. The
                // first row is then game 104, which the assertions below read from the stub data.
                return list.getChildCount() > 1;
            }
        });
        list.getChildAt(0).performClick();
        final InfoActivity info = open(shadowOf(search).getNextStartedActivity(), InfoActivity.class);
        JsonObject game = StubServer.GAMES.get("104");
        assertEquals(game.get("name").getAsString(), text(info, R.id.game_title));
        assertEquals(game.get("fileSize").getAsString(), text(info, R.id.filesize));
        // The bar shows half the game's score, with 0.25 of slack: a score of 7 expects 3.5 stars,
        // and anything from 3.25 to 3.75 passes.
        assertEquals(game.get("score").getAsFloat() / 2, ((RatingBar) info.findViewById(R.id.rating_bar)).getRating(), 0.25f);
        assertEquals(info.getString(R.string.download_btn_download), text(info, R.id.download));
        // The intro fills in after the screen opens, so the test polls for it instead of reading
        // it at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.game_intro).length() > 0;
            }
        });
        assertEquals(game.get("intro").getAsString(), text(info, R.id.game_intro));
        assertEquals(3, ((RecyclerView) info.findViewById(R.id.screen_shots)).getAdapter().getItemCount());
        info.sendBroadcast(new Intent("BROADCAST_FINISH")); // another game's download
        // idle(0) runs the broadcast's delivery on the main looper without moving the clock, so
        // the button is checked after the receiver has run.
        idle(0);
        assertEquals(info.getString(R.string.download_btn_download), text(info, R.id.download));

        info.findViewById(R.id.info_ad).performClick();
        Intent tag = shadowOf(info).getNextStartedActivity();
        assertEquals(CatalogDetailActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("2", tag.getStringExtra("id"));
        assertEquals("Puzzle", tag.getStringExtra("title"));
        info.findViewById(R.id.recent_played_5).performClick();
        H5GameBean other = shadowOf(info).getNextStartedActivity().getParcelableExtra("gameBean");
        // The recent-played entry must open a different game from the one on screen.
        assertNotEquals("104", other.getId());
        info.findViewById(R.id.btn_play).performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenshotOpensTheLargePictureAndTapOrBackCloses() throws Exception {
        StubServer.start();
        H5GameBean bean = new Gson().fromJson(StubServer.GAMES.get("101"), H5GameBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("gameBean", (Parcelable) bean);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        final RecyclerView shots = (RecyclerView) info.findViewById(R.id.screen_shots);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All three screenshots must be laid out as children before one of them can be
                // clicked.
                return shots.getChildCount() == 3;
            }
        });
        View large = info.findViewById(R.id.large_pic_container);
        ViewPager pager = (ViewPager) info.findViewById(R.id.viewpager);
        shots.getChildAt(1).performClick();
        // 300 ms lets the viewer open; the pager then sits on the tapped screenshot's index.
        idle(300);
        assertEquals(View.VISIBLE, large.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        // The drawable gives the photo view an image to be tapped on.
        View photo = pager.getChildAt(1).findViewById(R.id.photoview);
        ((ImageView) photo).setImageDrawable(new ColorDrawable(0xFF0000FF));
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make one tap. Idling 700 ms lets any
        // delayed tap handling and the hide run.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(700);
        assertEquals(View.GONE, large.getVisibility());

        shots.getChildAt(2).performClick();
        idle(300);
        // Back while the viewer is open closes only the viewer, and the activity stays.
        info.onBackPressed();
        idle(300);
        assertEquals(View.GONE, large.getVisibility());
        assertFalse(info.isFinishing());
    }

    private static String text(InfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // idleFor moves the looper's clock forward and runs every task due by then, so delayed
        // posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
