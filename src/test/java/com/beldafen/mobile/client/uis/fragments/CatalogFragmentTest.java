/*
 * Checks the main screen's Catalog tab: catalog clicks the tab and waits for its RecyclerView, and
 * expected counts come from the server's "tags" and "topics" arrays with one title row between
 * them. One test loads the lists, destroys that screen, marks the server down and expects the same
 * counts on a new screen, then clears the cached category list and expects the title row to lead
 * the topics alone. The last test checks CatalogAdapter by itself with two beans.
 */
package com.beldafen.mobile.client.uis.fragments;

import static com.beldafen.mobile.client.uis.Screens.await;
import static com.beldafen.mobile.client.uis.Screens.main;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.adapter.CatalogAdapter;
import com.beldafen.mobile.client.beans.CatalogBean;
import com.beldafen.mobile.client.tools.CacheManager;
import com.beldafen.mobile.client.uis.Screens;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stubserver.StubServer;

/** C1: the Catalog tab's grid of categories, the topics title and the topics, cached copies first. */
@RunWith(RobolectricTestRunner.class)
public class CatalogFragmentTest {
    @Before
    public void setUp() {
        Screens.serverUp();
    }

    @After
    public void serverBack() {
        // Brings the server back after each test, since a test that marks it down would otherwise
        // leave it down for the next one.
        StubServer.DOWN.set(false);
    }

    /** The main screen switched to the Catalog tab, and its grid. */
    public static RecyclerView catalog(MainTabsActivity main) {
        main.getTabViewByTag(main.getString(R.string.tab_id_catalog)).performClick();
        // The grid view appears some time after the click, so it is awaited rather than read at
        // once.
        await(() -> main.findViewById(R.id.cate_list) != null);
        return (RecyclerView) main.findViewById(R.id.cate_list);
    }

    private static int size(String key) {
        return StubServer.data.getAsJsonArray(key).size();
    }

    private static String text(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out yet, so callers
        // wait for the row before reading it.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void categoriesThenTheTopicsTitleThenTheTopics() {
        RecyclerView grid = catalog(main().get());
        int n = size("tags");
        // Waits for n tags, one title row and every topic, and for the title row at position n to
        // be laid out; with 8 tags and 6 topics that is 15 items with the title at 8.
        await(() -> grid.getAdapter().getItemCount() == n + 1 + size("topics") && grid.findViewHolderForAdapterPosition(n) != null);
        for (int i = 0; i < n; i++)
            assertEquals(StubServer.data.getAsJsonArray("tags").get(i).getAsJsonObject().get("title").getAsString(), text(grid, i));
        assertEquals(grid.getContext().getString(R.string.hot_topic),
                ((TextView) grid.findViewHolderForAdapterPosition(n).itemView).getText().toString());
        // Span sizes must be 1 for a category, 4 for the title row at n and 2 for the first topic
        // at n + 1.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(1, spans.getSpanSize(0));
        assertEquals(4, spans.getSpanSize(n));
        assertEquals(2, spans.getSpanSize(n + 1));
    }

    @Test
    public void withTheServerDownTheCachedListsShow() {
        ActivityController<MainTabsActivity> first = main();
        RecyclerView loaded = catalog(first.get());
        int all = size("tags") + 1 + size("topics");
        await(() -> loaded.getAdapter().getItemCount() == all);
        // The first screen is destroyed before the server goes down, so the second screen's lists
        // can only come from cache.
        first.pause().stop().destroy();
        StubServer.DOWN.set(true);
        ActivityController<MainTabsActivity> second = main();
        RecyclerView grid = catalog(second.get());
        // Asserted without waiting: the cached lists must already be in the grid once it exists.
        assertEquals(all, grid.getAdapter().getItemCount());
        // with only the topics at hand, the title row still comes before them
        second.pause().stop().destroy();
        // Saving null under the category cache key leaves only the cached topics for the next main
        // screen.
        CacheManager.saveCacheOfKey(second.get(), "key_cache_category_list", null);
        RecyclerView topics = catalog(main().get());
        // With no categories the count is the title row plus the topics, and position 0 must be
        // the title.
        assertEquals(1 + size("topics"), topics.getAdapter().getItemCount());
        await(() -> topics.findViewHolderForAdapterPosition(0) != null);
        assertEquals(topics.getContext().getString(R.string.hot_topic),
                ((TextView) topics.findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }

    @Test
    public void catalogAdapterShowsTheRecommendEntryThenEveryItem() {
        ListView list = new ListView(Robolectric.setupActivity(Activity.class));
        CatalogAdapter adapter = new CatalogAdapter(list.getContext());
        // Two beans give three rows: row 0 is the recommend entry, and the bean built with 3 draws
        // catalog_3 at row 2.
        adapter.setList(Arrays.asList(new CatalogBean(2), new CatalogBean(3)));
        assertEquals(3, adapter.getCount());
        assertEquals(list.getContext().getString(R.string.tab_recommend), ((TextView) adapter.getView(0, null, list).findViewById(R.id.tv)).getText().toString());
        assertEquals(list.getContext().getString(R.string.catalog_3), ((TextView) adapter.getView(2, null, list).findViewById(R.id.tv)).getText().toString());
    }
}
