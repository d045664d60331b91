/*
 * Tests the search screen under Robolectric against the stub server, which StubServer.start brings
 * up before each test opens a fresh SearchActivity. type sets the input and polls until results
 * show. rows reads game names from the list adapter, and names computes the expected matches from
 * the stub's games, so the assertions compare the two. waitFor and open are static so the other
 * activity tests can reuse them.
 */
package com.beldafen.mobile.client.uis.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Search (Q1) and hot words (Q2) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;

    @Before
    public void openSearch() {
        StubServer.start();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get(); // launch() adds no extras
    }

    @Test
    public void typingSearchesClearHidesAndCancelFinishes() throws Exception {
        // Opened from the main screen's search button, to check that the button starts
        // SearchActivity.
        Activity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        main.findViewById(R.id.actionbar_search).performClick();
        search = open(shadowOf(main).getNextStartedActivity(), SearchActivity.class);
        type("a");
        // The first page holds ten rows, in the order in which the stub's games are stored.
        assertEquals(names("a").subList(0, 10), rows());
        assertEquals(View.VISIBLE, search.findViewById(R.id.load_more).getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.loading).getVisibility());
        search.findViewById(R.id.btn_clear).performClick();
        assertEquals("", input().getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.search_result_list).getVisibility());
        search.findViewById(R.id.cancel_btn).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void loadMoreFetchesTheLastPage() throws Exception {
        type("a");
        final ListView list = (ListView) search.findViewById(R.id.search_result_list);
        // load_more sits in the list's footer, so it is found through the list.
        list.findViewById(R.id.load_more).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than 11 items means the second page arrived: ten rows, the footer, and at
                // least one more row.
                return list.getAdapter().getCount() > 11;
            }
        });
        assertEquals(names("a"), rows());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_result).getVisibility());
        // After the last page the footer shows no_result, and load_more goes invisible.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.load_more).getVisibility());
    }

    @Test
    public void aFailedLoadMoreCanBeTappedAgainForTheSamePage() throws Exception {
        type("a");
        final ListView list = (ListView) search.findViewById(R.id.search_result_list);
        StubServer.DOWN.set(true);
        // HITS entries before the mark belong to earlier requests, so only the new ones are
        // searched for page 2.
        final int mark = StubServer.HITS.size();
        try {
            list.findViewById(R.id.load_more).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The hits are copied before streaming because the stub server adds them from
                    // its own threads. The wait ends once page 2 was requested and loading is no
                    // longer shown.
                    return new ArrayList<String>(StubServer.HITS).stream().skip(mark).anyMatch(h -> h.contains("pn=2"))
                            && search.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
                }
            });
        } finally {
            // Reset in finally so that a timed-out wait still leaves the server answering for
            // later tests.
            StubServer.DOWN.set(false);
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.load_more).getVisibility());
        // The same tap retries page 2, which is now answered, giving the full list.
        list.findViewById(R.id.load_more).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 11;
            }
        });
        assertEquals(names("a"), rows());
    }

    @Test
    public void noMatchShowsTheNoResultPanel() throws Exception {
        // Set directly rather than through type, because no result list appears for this keyword.
        input().setText("zzz");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return noResultPanel().getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, search.findViewById(R.id.search_result_list).getVisibility());
        type("a");
        assertEquals(View.GONE, noResultPanel().getVisibility());
    }

    @Test
    public void blankKeywordHidesResultsAndSearchesNothing() throws Exception {
        type("a");
        input().setText("  ");
        // 400 ms of real time passes the search's 200 ms delay, and the idle then runs what the
        // delay posted.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.findViewById(R.id.search_result_list).getVisibility());
        assertEquals(View.GONE, noResultPanel().getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void hotWordsRouteByType() throws Exception {
        final ViewGroup words = (ViewGroup) search.findViewById(R.id.hot_words);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The stub supplies four hot words.
                return words.getChildCount() == 4;
            }
        });
        words.getChildAt(1).performClick();
        Intent tag = shadowOf(search).getNextStartedActivity();
        assertEquals(CatalogDetailActivity.class.getName(), tag.getComponent().getClassName());
        // Type 0 and type 1 hot words both open CatalogDetailActivity and are told apart by the
        // type extra.
        assertEquals(0, tag.getIntExtra("type", -1));
        assertEquals("2", tag.getStringExtra("id"));
        assertEquals("Puzzle", tag.getStringExtra("title"));
        words.getChildAt(2).performClick();
        assertEquals(1, shadowOf(search).getNextStartedActivity().getIntExtra("type", -1));
        words.getChildAt(3).performClick();
        // The fourth word opens its link with ACTION_VIEW.
        Intent link = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://static.gamecdn.example/beldafen/news.html", link.getDataString());
        // The first word fills the input instead of starting a screen.
        words.getChildAt(0).performClick();
        assertEquals("Gem", input().getText().toString());
        Thread.sleep(300); // the text watcher's own delayed search of the word
        waitFor(visible(R.id.search_result_list));
        assertEquals(names("Gem"), rows());
    }

    /** The stub server's games whose names hold the key. */
    static List<String> names(String key) {
        List<String> l = new ArrayList<String>();
        for (JsonObject g : StubServer.GAMES.values())
            if (g.get("name").getAsString().toLowerCase().contains(key.toLowerCase())) l.add(g.get("name").getAsString());
        return l;
    }

    private List<String> rows() {
        ListView list = (ListView) search.findViewById(R.id.search_result_list);
        List<String> l = new ArrayList<String>();
        // Stops one short of the count to leave out the footer, which the adapter counts as an
        // item.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) l.add(((H5GameBean) list.getAdapter().getItem(i)).getName());
        return l;
    }

    /** The panel (its id is also the footer's "no more" text, which the list finds first). */
    private View noResultPanel() {
        return ((ViewGroup) search.findViewById(R.id.search_result_list).getParent()).getChildAt(2);
    }

    private EditText input() {
        return (EditText) search.findViewById(R.id.search_input);
    }

    private void type(String key) throws Exception {
        input().setText(key);
        waitFor(visible(R.id.search_result_list));
    }

    private Callable<Boolean> visible(final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so it is ready to be clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the search waits 200 ms, Volley runs on its own threads). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 250 rounds of 20 ms, about five seconds in all. Each round sleeps so that other
        // threads can deliver, then idles the looper to run what they posted.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a timeout fails here.
        assertTrue(done.call());
    }
}
