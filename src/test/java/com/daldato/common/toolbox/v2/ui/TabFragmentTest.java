/*
 * Exercises TabFragment lists hosted by Offers.Host, using the project served for the known
 * publisher. The tests cover the first tab's header of banner and topic rows, and list rows read
 * through names. They also cover further pages loaded from the footer or automatically, and
 * removal of an app when its package is added. Other cases are teardown while a page request sits
 * in the pool's queue, banner paging after a cancelled drag, and the default icon on a recycled
 * row.
 */
package com.daldato.common.toolbox.v2.ui;

import static com.daldato.common.toolbox.v2.ui.Offers.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.v2.ui.view.BannerView;
import com.daldato.common.toolbox.v2.ui.view.TopicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** A project's tabs from the stand-in offers server, their header views and paged lists. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest {

    @Test
    public void tabShowsBannerTopicRowsAndListOfAppsNotInstalled() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.tinyracer";
        // The package is installed before the host is built, so the list and topic rows leave that
        // app out from the start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Offers.Host host = Offers.host();
        // The project gives two tabs, and the first is titled Games.
        assertEquals(2, host.pager.getAdapter().getCount());
        assertEquals("Games", host.pager.getAdapter().getPageTitle(0));
        ListView list = Offers.list(host, 0);
        // Position 0 of the header-wrapped adapter is the header view holding the banner and
        // topics.
        ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        // the banner (an app's and a group's), then the topic row without its installed app; gold is off
        assertEquals(2, header.getChildCount());
        // The indicator has one child per banner page, here two.
        assertEquals(2, ((ViewGroup) ((BannerView) header.getChildAt(0)).findViewById(R.id.indicator)).getChildCount());
        TopicView topic = (TopicView) header.getChildAt(1);
        assertEquals("New this week", ((TextView) topic.findViewById(R.id.topic_title)).getText().toString());
        assertEquals("Word Nest", ((TextView) topic.findViewById(R.id.topic_item2).findViewById(R.id.topic_title)).getText().toString());
        assertEquals(View.VISIBLE, topic.findViewById(R.id.topic_more).getVisibility());
        // page 1 keeps 4 apps (< 5), so page 2 follows at once
        Offers.waitFor(() -> names(list).size() == 6);
        assertEquals(Arrays.asList("Block Drop", "Word Nest", "Goal Kick", "Gem Rush", "Sky Hop", "Pipe Fix"), names(list));
    }

    @Test
    public void installedAppDropsOutOfTheList() throws Exception {
        Offers.Host host = Offers.host();
        ListView list = Offers.list(host, 0);
        // With nothing installed, page 1 keeps 5 apps, so no second page loads at once.
        assertEquals(5, names(list).size());
        // A PACKAGE_ADDED broadcast for a listed app removes its row, taking the list from 5 to 4.
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wordnest")));
        Offers.waitFor(() -> names(list).size() == 4);
        assertEquals(Arrays.asList("Block Drop", "Tiny Racer", "Goal Kick", "Gem Rush"), names(list));
    }

    @Test
    public void footerLoadsNextPagesUntilTheLast() throws Exception {
        ListView list = Offers.list(Offers.host(), 0);
        // The footer sits at the last position of the header-wrapped adapter.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // 5 apps from page 1 plus 2 from page 2 give 7, with Pipe Fix last.
        Offers.waitFor(() -> names(list).size() == 7);
        assertEquals("Pipe Fix", names(list).get(6));
        footer.performClick(); // page 2 of 2 was the last
        // A click past the last page loads nothing, and the footer shows the no-more text instead.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toolbox_v2_nomore_content),
                ((TextView) footer.findViewById(R.id.loader_tips)).getText().toString());
    }

    @Test
    public void leavingWhileAPageLoadsEndsQuietlyAndQuitsTheReportThreads() throws Exception {
        // Only the first host's intent is kept; a second host is built under a controller the test
        // can destroy.
        Intent intent = Offers.host().getIntent();
        // Number of threads named tabr before the second host exists; it is the level to return to
        // after destroy.
        long threads = Offers.threads("tabr");
        ActivityController<Offers.Host> c = Robolectric.buildActivity(Offers.Host.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = Offers.list(c.get(), 0);
        // The pool's threads are held, so the page 2 request waits in the queue while the activity
        // is torn down.
        CountDownLatch requests = Offers.holdRequests();
        try {
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // page 2 asked for
            c.pause().stop().destroy();
        } finally {
            // Released in finally so the pool never stays blocked for later tests.
            requests.countDown();
        }
        // The queued request now runs, and its callback arrives after destroy; an exception from
        // it would surface while the looper idles.
        Offers.settle();
        Offers.waitFor(() -> Offers.threads("tabr") == threads);
    }

    @Test
    public void bannerDragTakenByTheListScrollsOnAfterItsCancel() throws Exception {
        ListView list = Offers.list(Offers.host(), 0);
        BannerView banner = (BannerView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        ViewPager pager = (ViewPager) banner.findViewById(R.id.viewpager);
        int page = pager.getCurrentItem();
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A cancel following the down stands for the list taking over the drag; the banner must
        // resume its own paging afterwards.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 30, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Nine seconds of main-looper time must move the banner on by two pages.
        assertEquals(page + 2, pager.getCurrentItem());
    }

    @Test
    public void recycledRowOfAnAppWithoutIconShowsTheDefaultIcon() throws Exception {
        ListView list = Offers.list(Offers.host(), 0);
        // Rows come from the wrapped adapter, so positions 0 and 1 are apps and not the header.
        StandardListAdapter adapter = (StandardListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = adapter.getView(0, null, list);
        ImageView icon = (ImageView) row.findViewById(R.id.toolbox_normal_listitem_icon);
        // The icon loads asynchronously; waiting for a real bitmap makes sure the row has shown an
        // image before it is reused.
        Offers.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96);
        // Binding this app into the first row's view checks that a recycled view does not keep the
        // earlier bitmap.
        adapter.getItem(1).iconUrl = null; // the server sent no icon for it
        adapter.getView(1, row, list);
        // getCreatedFromResId tells which resource the drawable was made from.
        assertEquals(R.drawable.v2_default_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
