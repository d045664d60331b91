/*
 * Sends install referrer broadcasts to the app and reads the channel it saves in preferences. One
 * test follows the channel into the stub server's activate event and into the ad text the play
 * screen shows. The other checks the fallback channels for an empty referrer and an unreadable
 * one.
 */
package com.beldafen.mobile.client.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldafen.mobile.client.AppDriver;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.tools.CacheManager;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.uis.activitys.PlayActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** B3: the install referrer sets the channel, which picks the play screen's ad placement. */
@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {
    private final FunApplication app = FunApplication.get();

    /** Up before the app, which fetches its ad placements when it starts. */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void forget() {
        // Clearing the channel keeps one test's channel from picking the ads in the next.
        PreferencesManager.getInstance().saveGPChannel(null);
    }

    private String channelAfter(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // One idle of the main looper lets work the receiver posted finish before the channel is
        // read.
        Downloads.await(() -> true);
        return PreferencesManager.getInstance().getGPChannel();
    }

    @Test
    public void referrerSetsTheChannelOfThePlayScreensAd() {
        // The log is emptied so that logged sees only this test's events.
        StubServer.LOG.clear();
        assertEquals("fbads", channelAfter("source=fbads&campaign=spring"));
        Downloads.await(() -> AppDriver.logged("activate", "campaign").contains("spring"));
        // "[fbads]" means exactly one activate event, carrying source fbads.
        assertEquals("[fbads]", AppDriver.logged("activate", "source").toString());

        // The play screen is opened only once the channel's ad id is cached.
        Downloads.await(() -> CacheManager.getCacheOfKey(app, CacheManager.KEY_CACHE_FBADS_ID_CHANNEL) != null);
        PlayActivity.launch(app, Downloads.game("101"));
        Activity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The ad view is the first child of the container and is filled asynchronously, hence the
        // wait for a child.
        ViewGroup ad = (ViewGroup) ((ViewGroup) play.findViewById(R.id.facebook_ad)).getChildAt(0);
        Downloads.await(() -> ad.getChildCount() > 0);
        // The expected text is "Ad " followed by the placement the stub config gives the fbads
        // channel.
        String fbads = StubServer.data.getAsJsonObject("config").getAsJsonObject("fbAdChannels").get("fbads").getAsString();
        assertEquals("Ad " + fbads, ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void noReferrerIsOrganicAndAnUnreadableOneUnknown() {
        assertEquals("organic", channelAfter(""));
        // An empty referrer gives "organic", while "campaign", having no "=", gives "unknown".
        assertEquals("unknown", channelAfter("campaign"));
    }
}
