/*
 * Drives one app entry of the first tab's list through three taps under a growing package-manager
 * setup, then a package-added broadcast, and checks both what the user sees and the stats that
 * reach ToolboxServer. The first tap finds no browser and no store, so it ends in the no-browser
 * toast. The handles helper then adds an https handler and later a market handler. The second tap
 * therefore opens the web store page, and the third opens the store app even though the browser is
 * still registered. Host, list and registrations are shared across the steps, so their order
 * matters.
 */
package com.daldato.common.toolbox.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.sample.PackageAddReceiver;
import com.daldato.common.toolbox.v2.ToolCacheManager;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.ToolboxServer;

/** Tapping an app of a tab's list, then installing it. */
@RunWith(RobolectricTestRunner.class)
public class ToolClickHandlerTest {

    @Test
    public void tapOpensStoreElseBrowserElseSaysSoAndInstallIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this, Robolectric treats every start as successful, and the first tap would
        // never reach the no-browser toast.
        shadowOf(app).checkActivities(true);
        Offers.Host host = Offers.host();
        ListView list = Offers.list(host, 0);
        // The baseline count of recorded requests, so Offers.uploads reads only uploads made after
        // this point.
        int hits = ToolboxServer.HITS.size();

        list.performItemClick(null, 1, 0); // Block Drop, after the header
        assertEquals(app.getString(R.string.toolbox_no_browser_play), ShadowToast.getTextOfLatestToast());
        // A tap that opened nothing leaves no valid click-time record for the package.
        assertNull(ToolCacheManager.getInstance(app).getValidClickTimeRecord("com.example.blockdrop"));

        handles("com.example.browser", "https");
        list.performItemClick(null, 1, 0);
        // With only an https handler registered, the tap falls back to the web store page for the
        // same package id.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.blockdrop"),
                shadowOf(host).getNextStartedActivity().getData());

        // Both handlers now exist, and the next tap must prefer the market scheme pinned to the
        // store package.
        handles("com.android.vending", "market");
        list.performItemClick(null, 1, 0);
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals("com.android.vending", play.getPackage());
        assertEquals(Uri.parse("market://details?id=com.example.blockdrop"), play.getData());

        // as the system delivers it to the manifest's receiver (Robolectric registers that one without its data scheme)
        new PackageAddReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.blockdrop")));
        // Once the install broadcast has been handled, no valid click record remains for the
        // package.
        assertNull(ToolCacheManager.getInstance(app).getValidClickTimeRecord("com.example.blockdrop"));
        // Pushes pending stats out so the uploads read below include this test's events.
        Offers.flushStats();
        List<String> keys = new ArrayList<>();
        // Only events whose id is 1001 are kept, and their keys are gathered across every upload
        // since the baseline.
        for (Map<String, String> upload : Offers.uploads(hits))
            for (JsonElement e : Offers.events(upload))
                if (e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsLong() == 1001)
                    keys.add(e.getAsJsonObject().get("key").getAsString());
        // Natural-order sorting makes the check independent of how the events were batched or
        // ordered across uploads.
        keys.sort(null);
        assertEquals(Arrays.asList("tct", "tctb", "tctc", "tctc", "tctc", "tctp", "thi"), keys);
    }

    /**
     * Registers an activity of pkg, named pkg + ".View", that answers ACTION_VIEW in the default
     * category for one URI scheme. This is the match an implicit view intent needs in order to
     * resolve while activity checking is on.
     */
    private static void handles(String pkg, String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName(pkg, pkg + ".View");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(activity, filter);
    }
}
