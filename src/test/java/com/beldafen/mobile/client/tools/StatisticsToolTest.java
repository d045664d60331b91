/*
 * Starts the stub server with an empty log, opens the welcome screen, taps the praise entry on the
 * main screen, and waits until the access, click and request-time events show up in the log
 * server. It then checks the launch event's fields and the analytics tracker's last screen name.
 */
package com.beldafen.mobile.client.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldafen.mobile.client.AppDriver;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.uis.activitys.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** B2: the app's statistics events, read back from the log server; screen views go to the analytics tracker. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsToolTest {

    @Test
    public void eventsReachTheLogServer() {
        StubServer.start();
        // Cleared after start, so only this test's events are read.
        StubServer.LOG.clear();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Tapping praise_layout on the main screen is what produces the "menu" click event waited
        // for below.
        AppDriver.tap(AppDriver.main(), R.id.praise_layout);
        // The three events arrive asynchronously and in no fixed order, so all are awaited
        // together.
        Downloads.await(() -> AppDriver.logged("access", "page").contains("main")
                && AppDriver.logged("click", "position").contains("menu")
                && AppDriver.logged("requestTime", "action").contains("/beldafen/taglist"));
        // get(0) reads the first launch event logged since the clear.
        assertEquals("BeldaFen", AppDriver.logged("launch", "event_app_name").get(0));
        assertEquals("active", AppDriver.logged("launch", "event_active_behavior_flag").get(0));
        assertTrue(AppDriver.logged("access", "page").contains("home"));
        // the main screen's view, then its home tab's
        assertEquals("home", FunApplication.get().getTracker(FunApplication.TrackerName.APP_TRACKER).get("&cd"));
    }
}
