/*
 * Runs the Home tab, the main screen's default, against StubServer, whose DOWN flag some tests set
 * and every test resets afterwards. A row is read through the list's adapter offset by the header
 * count, so index 0 is the first game, while rows(main) gives the shown names in order to compare
 * with the Screens lists MOST_LIKED and NEWEST. Requests are checked by scanning StubServer.HITS
 * for an /beldafen/h5? path holding a query fragment, and launches by taking the next started
 * intent from the shadow of main. Tests that destroy a screen before opening another rely on what
 * the first one stored to prove cache use.
 */
package com.beldafen.mobile.client.uis.fragments;

import static com.beldafen.mobile.client.uis.Screens.MOST_LIKED;
import static com.beldafen.mobile.client.uis.Screens.NEWEST;
import static com.beldafen.mobile.client.uis.Screens.await;
import static com.beldafen.mobile.client.uis.Screens.main;
import static com.beldafen.mobile.client.uis.Screens.names;
import static com.beldafen.mobile.client.uis.Screens.refreshList;
import static com.beldafen.mobile.client.uis.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.KVPBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.db.PlayHistoryDBHandler;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.tools.HomeHistoryManager;
import com.beldafen.mobile.client.uis.Screens;
import com.beldafen.mobile.client.uis.activitys.CatalogDetailActivity;
import com.beldafen.mobile.client.uis.activitys.HistoryActivity;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;
import com.beldafen.mobile.client.uis.widgets.HomeListHeader;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The Home tab (H1-H5): the main screen's default tab against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set by home or directly by a test, and read by every helper below.
     */
    private MainTabsActivity main;

    @Before
    public void setUp() {
        Screens.serverUp();
    }

    @After
    public void serverBack() {
        // Reset after each test because several tests set DOWN to true.
        StubServer.DOWN.set(false);
    }

    private void home() {
        main = main().get();
        // Waits for the first rows, so tests start from a loaded list.
        await(() -> rows(main).size() > 0);
    }

    private ListView list() {
        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper, where the
        // header views and the adapter live.
        return refreshList(main).getRefreshableView();
    }

    /** Row i of the list as the list's adapter draws it. */
    private View row(int i) {
        // The adapter of a ListView with headers counts the headers first; with one header, game 0
        // is adapter position 1.
        return list().getAdapter().getView(list().getHeaderViewsCount() + i, null, list());
    }

    private H5GameBean game(int i) {
        return (H5GameBean) list().getAdapter().getItem(list().getHeaderViewsCount() + i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean asked(String query) {
        // Walks a copy of HITS; a hit counts if it is an h5 request containing the query anywhere,
        // so "type=all" also matches a longer query.
        for (String hit : new ArrayList<>(StubServer.HITS)) if (hit.startsWith("/beldafen/h5?") && hit.contains(query)) return true;
        return false;
    }

    private Intent next() {
        // Each call takes the next started intent, so two calls in a row see two different
        // launches.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheBannerAndTheHotListAndARowOpensItsGame() {
        home();
        // The first load must be a type=all request that also carries dbg=pageInfo.
        assertTrue(asked("type=all&dbg=pageInfo"));
        // The first page is exactly the first ten MOST_LIKED names.
        assertEquals(names(MOST_LIKED).subList(0, 10), rows(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.focus1).getVisibility());
        JsonObject top = StubServer.GAMES.get(game(0).getId());
        View row = row(0);
        assertEquals(top.get("name").getAsString(), text(row, R.id.title));
        assertEquals(top.get("playNum").getAsString(), text(row, R.id.playNum));
        assertEquals(top.get("fileSize").getAsString(), text(row, R.id.filesize));
        // The server score is halved for the rating bar, within 0.25: a score of 9 must show 4.5.
        assertEquals(top.get("score").getAsFloat() / 2, ((RatingBar) row.findViewById(R.id.ratingbar)).getRating(), 0.25f);
        assertEquals(View.VISIBLE, row.findViewById(R.id.download).getVisibility());
        row.performClick();
        Intent info = next();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(top.get("id").getAsString(), ((H5GameBean) info.getParcelableExtra("gameBean")).getId());

        // Finds the first row whose getIsCpGame is 1; the loop relies on the first page holding
        // such a game.
        int cp = 0;
        while (game(cp).getIsCpGame() != 1) cp++;
        View cpRow = row(cp);
        // Such a row hides the download button, shows the game tip, and opens PlayActivity instead
        // of InfoActivity.
        assertEquals(View.GONE, cpRow.findViewById(R.id.download).getVisibility());
        assertEquals(View.VISIBLE, cpRow.findViewById(R.id.gametip).getVisibility());
        cpRow.performClick();
        assertEquals(PlayActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsTheCachedCopyWhichPagesOnOnceTheServerIsBack() {
        ActivityController<MainTabsActivity> first = main();
        await(() -> rows(first.get()).size() > 0);
        // The first screen loads and is destroyed, so with the server down the second screen can
        // only show what the first one stored.
        first.pause().stop().destroy();
        StubServer.DOWN.set(true);
        main = main().get();
        await(() -> rows(main).size() > 0);
        assertEquals(names(MOST_LIKED).subList(0, 10), rows(main));
        // With cached rows the error view stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.error).getVisibility());

        StubServer.DOWN.set(false);
        // Cleared so the paging check below only sees requests made after the server is back.
        StubServer.HITS.clear();
        // Switching to the right side and scrolling to the end must fetch page 2 of type=new, ten
        // per page, ending with every NEWEST name.
        refreshList(main).findViewById(R.id.right).performClick();
        Screens.scrollToEnd(list());
        await(() -> rows(main).size() > 10);
        assertTrue(asked("pn=2&rn=10&type=new"));
        assertEquals(names(NEWEST), rows(main));
    }

    @Test
    public void serverDownWithoutCacheShowsTheErrorViewAndRetryLoads() {
        StubServer.DOWN.set(true);
        main = main().get();
        await(() -> main.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.err_net_err), text(main.getWindow().getDecorView(), R.id.error_text));
        StubServer.DOWN.set(false);
        // The error button must retry, bring the MOST_LIKED first page and hide the error view.
        main.findViewById(R.id.error_button).performClick();
        await(() -> rows(main).size() > 0);
        assertEquals(names(MOST_LIKED).subList(0, 10), rows(main));
        assertEquals(View.GONE, main.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void newShowsTheNewestAndHotTheMostLiked() {
        home();
        // Asserted without waiting: after the type=all load the right side's list is expected to
        // show at once.
        refreshList(main).findViewById(R.id.right).performClick();
        assertEquals(names(NEWEST).subList(0, 10), rows(main));
        // The right side's background shows and the left one becomes INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.right_bg).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.left_bg).getVisibility());
        refreshList(main).findViewById(R.id.left).performClick();
        assertEquals(names(MOST_LIKED).subList(0, 10), rows(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_bg).getVisibility());
    }

    @Test
    public void afterAFailedStartEachSideRequestsItsOwnList() {
        StubServer.DOWN.set(true);
        main = main().get();
        await(() -> main.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        StubServer.DOWN.set(false);
        // After a failed start, each side must ask for its own list with type=new or
        // type=recommend and dbg=pageInfo.list rather than one type=all request.
        refreshList(main).findViewById(R.id.right).performClick();
        await(() -> rows(main).size() > 0);
        assertTrue(asked("type=new&dbg=pageInfo.list"));
        assertEquals(names(NEWEST).subList(0, 10), rows(main));
        refreshList(main).findViewById(R.id.left).performClick();
        await(() -> rows(main).size() > 0);
        assertTrue(asked("type=recommend&dbg=pageInfo.list"));
        assertEquals(names(MOST_LIKED).subList(0, 10), rows(main));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageThenShowsFinished() {
        home();
        // Looked up before scrolling, so the same view is checked hidden and then shown.
        View finished = main.findViewById(R.id.finish_layout);
        Screens.scrollToEnd(list());
        await(() -> rows(main).size() > 10);
        // Page 2 of the recommend list, ten per page, must make the rows equal all of MOST_LIKED.
        assertTrue(asked("pn=2&rn=10&type=recommend"));
        assertEquals(names(MOST_LIKED), rows(main));
        assertFalse(finished.isShown());
        // A second scroll to the end must show the finished footer.
        Screens.scrollToEnd(list());
        assertTrue(finished.isShown());
    }

    @Test
    public void pullToRefreshReloadsAndStopsTheSpinner() {
        home();
        // Cleared so the type=all hit awaited below can only come from the refresh.
        StubServer.HITS.clear();
        PullToRefreshListView pull = refreshList(main);
        Screens.pullDown(pull);
        // The spinner must show right after the pull, before the request is seen.
        assertTrue(pull.isRefreshing());
        await(() -> asked("type=all"));
        await(() -> !pull.isRefreshing());
        assertEquals(names(MOST_LIKED).subList(0, 10), rows(main));
    }

    @Test
    public void aTagSlotOfTheHeaderOpensTheTagsList() {
        main = main().get();
        KVPBean tag = new KVPBean();
        tag.setId("9");
        tag.setName("Casual");
        HomeListHeader header = new HomeListHeader(main);
        // One tag with id 9 named Casual and empty game lists; fillingData runs before the slot is
        // tapped.
        header.setData(new ArrayList<H5GameBean>(), new ArrayList<>(List.of(tag)));
        header.fillingData(new ArrayList<H5GameBean>());
        header.findViewById(R.id.special1_layout).performClick();
        Intent list = next();
        assertEquals(CatalogDetailActivity.class.getName(), list.getComponent().getClassName());
        // The extras must be type 0 plus the tag's id and name as title; the -1 default would
        // reveal a missing type.
        assertEquals(0, list.getIntExtra("type", -1));
        assertEquals("9", list.getStringExtra("id"));
        assertEquals("Casual", list.getStringExtra("title"));
    }

    @Test
    public void recentStripShowsTwoPlayedGamesAndOpensThemAndHistory() {
        ActivityController<MainTabsActivity> c = main();
        main = c.get();
        PlayHistoryDBHandler history = DBManager.getInstance().getPlayHistoryDBHandler();
        // Empties the play history first, so the counts below start from zero.
        if (history.getAll() != null) for (H5GameBean g : history.getAll()) history.delete(g.getId());
        history.save(Downloads.game("101"));
        await(() -> HomeHistoryManager.get().getList() != null && HomeHistoryManager.get().getList().size() == 1);
        // Pausing and resuming makes the screen redraw the strip from the current history list.
        c.pause().resume();
        View strip = main.findViewById(R.id.recent_body);
        // With one played game the strip stays hidden; two must show it.
        assertFalse(strip.isShown());
        history.save(Downloads.game("102"));
        await(() -> HomeHistoryManager.get().getList().size() == 2);
        c.pause().resume();
        assertTrue(strip.isShown());
        List<H5GameBean> played = HomeHistoryManager.get().getList();
        View slot = main.findViewById(R.id.recent_played_1);
        assertEquals(played.get(0).getName(), text(slot, R.id.game_title));
        slot.performClick();
        // Tapping the first slot must open the first history entry as gameBean.
        assertEquals(played.get(0).getId(), ((H5GameBean) next().getParcelableExtra("gameBean")).getId());
        main.findViewById(R.id.recent_more_link).performClick();
        assertEquals(HistoryActivity.class.getName(), next().getComponent().getClassName());
    }
}
