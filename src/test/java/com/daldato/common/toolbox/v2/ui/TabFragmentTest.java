package com.daldato.common.toolbox.v2.ui;

import static com.daldato.common.toolbox.v2.ui.Offers.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.v2.ui.view.BannerView;
import com.daldato.common.toolbox.v2.ui.view.TopicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** T1 and T2: a project's tabs from the stand-in offers server, their header views and paged lists. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest {

    @Test
    public void tabShowsBannerTopicRowsAndListOfAppsNotInstalled() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.tinyracer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Offers.Host host = Offers.host();
        assertEquals(2, host.pager.getAdapter().getCount());
        assertEquals("Games", host.pager.getAdapter().getPageTitle(0));
        ListView list = Offers.list(host, 0);
        ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        // the banner (an app's and a group's), then the topic row without its installed app; gold is off
        assertEquals(2, header.getChildCount());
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
        assertEquals(5, names(list).size());
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wordnest")));
        Offers.waitFor(() -> names(list).size() == 4);
        assertEquals(Arrays.asList("Block Drop", "Tiny Racer", "Goal Kick", "Gem Rush"), names(list));
    }

    @Test
    public void footerLoadsNextPagesUntilTheLast() throws Exception {
        ListView list = Offers.list(Offers.host(), 0);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        Offers.waitFor(() -> names(list).size() == 7);
        assertEquals("Pipe Fix", names(list).get(6));
        footer.performClick(); // page 2 of 2 was the last
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toolbox_v2_nomore_content),
                ((TextView) footer.findViewById(R.id.loader_tips)).getText().toString());
    }
}
