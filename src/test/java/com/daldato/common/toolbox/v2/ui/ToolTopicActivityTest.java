/*
 * Exercises ToolTopicActivity, the page opened by a topic's "more" button. The first test follows
 * the click from the tab list, resolves the intent through the package manager, then checks the
 * title, items, header image and last-page footer. The second opens topics built directly from
 * ToolboxServer's JSON to reach the empty-data and network-failure states and the refresh button.
 * The third destroys the page while its requests are held and checks that no "topr" thread is left
 * over. Loads complete asynchronously, so every check waits through Offers.waitFor; the helpers
 * count hits per gid and take the list as the container's last child.
 */
package com.daldato.common.toolbox.v2.ui;

import static com.daldato.common.toolbox.v2.ui.Offers.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.v2.ToolTopic;
import com.daldato.common.toolbox.v2.ui.view.MoreButtonHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import stubserver.ToolboxServer;

/** A topic's "more" page; its empty view and refresh. */
@RunWith(RobolectricTestRunner.class)
public class ToolTopicActivityTest {

    @Test
    public void topicMoreOpensItsPageWithHeaderImageAndList() throws Exception {
        Offers.Host host = Offers.host();
        ListView tab = Offers.list(host, 0);
        // The topic's more button sits in the row the tab's adapter builds for position 0.
        tab.getAdapter().getView(0, null, tab).findViewById(R.id.topic_more).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MoreButtonHelper.ACTION_MORE_TOPIC, intent.getAction());
        // Resolving through the package manager proves the manifest routes this action to
        // ToolTopicActivity, not merely that some intent was sent.
        assertEquals(ToolTopicActivity.class.getName(),
                host.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Reusing the intent from the click means the page reads the same topic extras the button
        // put in.
        ToolTopicActivity more = Robolectric.buildActivity(ToolTopicActivity.class, intent).setup().get();
        ListView list = list(more);
        // Waits for all four items before reading the title or the rows.
        Offers.waitFor(() -> names(list).size() == 4);
        assertEquals("New this week", more.getActionBar().getTitle());
        assertEquals(Arrays.asList("Block Drop", "Tiny Racer", "Word Nest", "Goal Kick"), names(list));
        // The single header is the topic image, which is read at position 0 below.
        assertEquals(1, list.getHeaderViewsCount());
        ImageView image = (ImageView) list.getAdapter().getView(0, null, list);
        // the stand-in CDN's 96 px tile in place of the placeholder
        Offers.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
        // 4 of 4: the only page
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The last adapter position is the loader footer; with every item on one page, it shows
        // the no-more text rather than a loading hint.
        assertEquals(more.getString(R.string.toolbox_v2_nomore_content),
                ((TextView) footer.findViewById(R.id.loader_tips)).getText().toString());
    }

    @Test
    public void emptyTopicAndFailedLoadShowTheEmptyViewWithRefresh() throws Exception {
        // Built straight from ToolboxServer's first page for group 506, so the page opens without
        // passing through the tab; that group yields the empty-data state checked below.
        ToolTopic empty = new ToolTopic(5, 51, Offers.LS, Offers.CH, "t51", new JSONObject(Offers.get("group?gid=506&pn=1")));
        ToolTopicActivity page = open(empty);
        TextView tips = (TextView) page.findViewById(R.id.v2_toolbox_emptyview_tips);
        // isShown turns true only once the empty view and all its parents are visible.
        Offers.waitFor(() -> tips.isShown());
        assertEquals(page.getString(R.string.toolbox_v2_data_empty), tips.getText().toString());
        // Counts the hits for gid 506 so far, to prove the refresh below makes exactly one more
        // request.
        long loads = loads("506");
        page.findViewById(R.id.v2_empty_refresh).performClick();
        // The refresh shows a loading dialog, and that dialog closing marks the end of the reload.
        Dialog loading = ShadowDialog.getLatestDialog();
        Offers.waitFor(() -> !loading.isShowing());
        assertEquals(loads + 1, loads("506"));
        // The header stays single after the reload, so refreshing does not stack a second one.
        assertEquals(1, list(page).getHeaderViewsCount());

        empty.license = "ls-unknown"; // the server refuses
        // A fresh page with the refused license shows the no-network text in the same empty view.
        TextView failed = (TextView) open(empty).findViewById(R.id.v2_toolbox_emptyview_tips);
        Offers.waitFor(() -> failed.isShown());
        assertEquals(page.getString(R.string.toolbox_v2_nonetwork_message), failed.getText().toString());
    }

    @Test
    public void leavingWhileThePageLoadsEndsQuietlyAndQuitsTheReportThread() throws Exception {
        ToolTopic topic = new ToolTopic(5, 51, Offers.LS, Offers.CH, "t51", new JSONObject(Offers.get("group?gid=504&pn=1")));
        // Runs the same teardown once for a page that gets data and once for one the server
        // refuses.
        for (String ls : new String[] {Offers.LS, "ls-unknown"}) { // a page, then the server's refusal
            topic.license = ls;
            // Counts the "topr" threads before the page exists; the page must return to this count
            // after it is destroyed.
            long threads = Offers.threads("topr");
            // Holds the server's requests so the page is still loading when it is destroyed.
            CountDownLatch requests = Offers.holdRequests();
            try {
                // The whole lifecycle, through destroy, runs while the request is still held.
                Robolectric.buildActivity(ToolTopicActivity.class,
                        new Intent(MoreButtonHelper.ACTION_MORE_TOPIC).putExtra("topic", topic)).setup().pause().stop().destroy();
            } finally {
                // Kept in finally so a failing build still releases the held requests and later
                // work is not blocked.
                requests.countDown();
            }
            // After release, the late response lands on a destroyed page, which must end without
            // error.
            Offers.settle();
            Offers.waitFor(() -> Offers.threads("topr") == threads);
        }
    }

    private static long loads(String gid) {
        // The stream runs while HITS's lock is held, so the count is not taken while the list is
        // changing.
        synchronized (ToolboxServer.HITS) {
            return ToolboxServer.HITS.stream().filter(h -> gid.equals(h.get("gid"))).count();
        }
    }

    private static ListView list(ToolTopicActivity page) {
        ViewGroup container = (ViewGroup) page.findViewById(R.id.container);
        // The list is found as the container's last child, so it must remain the last view added
        // to R.id.container.
        return (ListView) container.getChildAt(container.getChildCount() - 1);
    }

    private static ToolTopicActivity open(ToolTopic topic) {
        // Unlike the third test's intents, this one also carries a level of 2.
        return Robolectric.buildActivity(ToolTopicActivity.class,
                new Intent(MoreButtonHelper.ACTION_MORE_TOPIC).putExtra("topic", topic).putExtra("level", 2)).setup().get();
    }
}
