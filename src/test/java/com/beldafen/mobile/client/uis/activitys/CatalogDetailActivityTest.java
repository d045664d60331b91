/*
 * Taps cells of the Catalog tab's grid on the main screen, opens the intent each tap starts as
 * CatalogDetailActivity, and compares its rows with names built from StubServer.data. A category
 * (type 0) is checked for paging and for opening a game, and a topic (type 1) for error, retry and
 * pull-to-refresh. An id with no games is checked for an empty finished load. serverUp runs before
 * each test, and serverBack turns the failure flag off afterwards, so a test that fails while the
 * server is down doesn't break the next one.
 */
package com.beldafen.mobile.client.uis.activitys;

import static com.beldafen.mobile.client.uis.Screens.MOST_LIKED;
import static com.beldafen.mobile.client.uis.Screens.await;
import static com.beldafen.mobile.client.uis.Screens.main;
import static com.beldafen.mobile.client.uis.Screens.names;
import static com.beldafen.mobile.client.uis.Screens.open;
import static com.beldafen.mobile.client.uis.Screens.refreshList;
import static com.beldafen.mobile.client.uis.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.uis.Screens;
import com.beldafen.mobile.client.uis.fragments.CatalogFragmentTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** C2: a category or topic of the Catalog tab opens its paged game list. */
@RunWith(RobolectricTestRunner.class)
public class CatalogDetailActivityTest {
    private MainTabsActivity main;

    @Before
    public void setUp() {
        Screens.serverUp();
    }

    @After
    public void serverBack() {
        StubServer.DOWN.set(false);
    }

    /** Taps the cell at position of the Catalog grid; the list it opens, loaded, and the intent that opened it. */
    private CatalogDetailActivity tap(int position, int type, JsonObject item, String title) {
        // A fresh main screen for each tap, so its next started activity is the one this tap
        // sends.
        main = main().get();
        RecyclerView grid = CatalogFragmentTest.catalog(main);
        // The grid fills only after its data loads, so the holder stays null until then.
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The -1 default makes a missing extra fail the check.
        assertEquals(type, intent.getIntExtra("type", -1));
        assertEquals(item.get("id").getAsString(), intent.getStringExtra("id"));
        CatalogDetailActivity list = open(intent, CatalogDetailActivity.class);
        // Categories take their title from "title", topics from "name".
        assertEquals(item.get(title).getAsString(), ((TextView) list.findViewById(R.id.actionbar_title)).getText().toString());
        // Returns only once the first page has arrived.
        await(() -> rows(list).size() > 0);
        return list;
    }

    @Test
    public void aCategoryListsItsGamesPageByPageAndARowOpensItsGame() {
        // Grid position 4 must hold tags[4]; the id check in tap confirms it.
        int casual = 4;
        JsonObject tag = StubServer.data.getAsJsonArray("tags").get(casual).getAsJsonObject();
        List<String> ids = new ArrayList<>();
        // Expected games are every game whose tags array holds this tag's id, compared as JSON
        // elements.
        for (JsonObject g : StubServer.GAMES.values())
            if (g.getAsJsonArray("tags").contains(tag.get("id"))) ids.add(g.get("id").getAsString());
        List<String> want = names(MOST_LIKED, ids.toArray(new String[0]));
        CatalogDetailActivity list = tap(casual, 0, tag, "title");
        // The first page shows 10 rows, so this category needs more than 10 games or subList
        // throws.
        assertEquals(want.subList(0, 10), rows(list));
        ListView view = refreshList(list).getRefreshableView();
        View finished = list.findViewById(R.id.finish_layout);
        // One scroll to the end is expected to fetch all the remaining rows.
        Screens.scrollToEnd(view);
        await(() -> rows(list).size() == want.size());
        assertEquals(want, rows(list));
        // A second scroll after everything is loaded must show the finish footer instead of
        // starting another load.
        Screens.scrollToEnd(view);
        assertTrue(finished.isShown());
        // The first game row sits after the list's headers, so its position equals
        // getHeaderViewsCount.
        view.getAdapter().getView(view.getHeaderViewsCount(), null, view).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTopicListsItsGamesAndRetryAndPullReload() {
        // The grid places topic 0 at position tags + 1.
        int tags = StubServer.data.getAsJsonArray("tags").size();
        JsonObject topic = StubServer.data.getAsJsonArray("topics").get(0).getAsJsonObject();
        List<String> want = new ArrayList<>();
        // A topic lists its games in its own "games" order, not sorted.
        for (JsonElement id : topic.getAsJsonArray("games")) want.add(StubServer.GAMES.get(id.getAsString()).get("name").getAsString());
        CatalogDetailActivity list = tap(tags + 1, 1, topic, "name");
        assertEquals(want, rows(list));

        // With the server down the pull fails and the error view must show; the retry button then
        // reloads once the server is back.
        StubServer.DOWN.set(true);
        Screens.pullDown(refreshList(list));
        await(() -> list.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        StubServer.DOWN.set(false);
        list.findViewById(R.id.error_button).performClick();
        await(() -> refreshList(list).isShown() && !refreshList(list).isRefreshing());
        assertEquals(want, rows(list));
        // Cleared so the check below sees only the pull's request.
        StubServer.HITS.clear();
        Screens.pullDown(refreshList(list));
        // Refreshing is set as soon as the finger lifts, before any answer arrives.
        assertTrue(refreshList(list).isRefreshing());
        await(() -> !refreshList(list).isRefreshing());
        // Copied before toString while server threads may still add hits; the & on both sides
        // stops a longer id that starts with the same digits from matching.
        assertTrue(new ArrayList<>(StubServer.HITS).toString().contains("&groupId=" + topic.get("id").getAsString() + "&"));
        assertFalse(list.findViewById(R.id.error).isShown());
    }

    @Test
    public void aCategoryWithNoGamesEndsItsLoadingPage() {
        // Built directly rather than from the grid, with an id that no game's tags hold.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogDetailActivity.class).putExtra("type", 0).putExtra("id", "99");
        CatalogDetailActivity list = open(intent, CatalogDetailActivity.class);
        // loading becoming GONE marks the load's end; the list must then be shown, empty.
        await(() -> list.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(refreshList(list).isShown());
        assertEquals(0, rows(list).size());
    }
}
