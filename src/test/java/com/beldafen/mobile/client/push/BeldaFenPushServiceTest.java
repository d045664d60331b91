/*
 * Runs the push service against the stub message endpoint with Robolectric's service controller.
 * Robolectric only records startService calls, so run drains them and hands each start aimed at
 * BeldaFenPushService to the controller, while Downloads.await idles the looper. Tests then read
 * the notifications shown, the next scheduled alarm and the nearest stored push trace. forget runs
 * before and after each test; it empties the push preference file and the traces, so counts, last
 * keys and times do not carry over.
 */
package com.beldafen.mobile.client.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.PushBean;
import com.beldafen.mobile.client.db.DBContentProvider;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.beldafen.mobile.client.uis.activitys.WelcomeActivity;
import com.beldafen.mobile.client.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** B1: push polling against the stub server's /beldafen/msg (messages m1 due now, m2 due later, m3 a tag). */
@RunWith(RobolectricTestRunner.class)
public class BeldaFenPushServiceTest {
    private final FunApplication app = FunApplication.get();
    /**
     * JUnit makes a new instance per test, so each test gets one created service that receives
     * every start.
     */
    private final ServiceController<BeldaFenPushService> service = Robolectric.buildService(BeldaFenPushService.class).create();

    @Before
    @After
    public void forget() {
        StubServer.start();
        // AppDriver.prefs reaches the file the app itself reads, and commit writes it at once.
        AppDriver.prefs("push").clear().commit();
        DBManager.getInstance().getPushDataTraceHandler().clearAll();
    }

    /** Hands every start of the push service (the app's, its own) to it until done holds. */
    private void run(BooleanSupplier done) {
        Downloads.await(() -> {
            // Every recorded start is consumed; starts of other services are dropped.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(BeldaFenPushService.class.getName()))
                    service.withIntent(i).startCommand(0, 0);
            return done.getAsBoolean();
        });
    }

    private List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Notification shown(String title) {
        // Notifications are matched by their EXTRA_TITLE text, so every one shown must carry a
        // title.
        for (Notification n : shown()) if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) return n;
        return null;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    private PushBean stored() {
        return DBManager.getInstance().getPushDataTraceHandler().getNearestTrace();
    }

    /** The next poll is set 20 minutes after the last request. */
    private boolean nextPollSet() {
        // 1200000 ms is the 20 minutes added to the last push time.
        return alarm() != null && alarm().triggerAtTime == PreferencesManager.getInstance().getLastPushTime() + 1200000;
    }

    @Test
    public void pollShowsDueMessagesStoresLaterOnesAndATapPlays() throws Exception {
        // Launching the welcome screen starts the service the way the app does.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // A stored trace together with an alarm marks the end of the first poll.
        run(() -> stored() != null && alarm() != null);
        Notification now = shown("Gem Match");
        assertEquals("New levels to match today!", now.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(now.getLargeIcon());
        // Only the message due now is shown; the later one waits in the trace table.
        assertEquals(1, shown().size());
        PushBean later = stored();
        assertEquals("m2", later.getDataKey());
        // The alarm is set for the stored message's show time.
        assertEquals(later.getShowTime(), alarm().triggerAtTime);

        // its time comes (the clock is real: the stored time is brought forward), then the alarm fires
        ContentValues due = new ContentValues();
        due.put("showtime", System.currentTimeMillis());
        // With no selection, the update sets showtime to now on every push row.
        app.getContentResolver().update(DBContentProvider.URI_PUSHDATA, due, null, null);
        // The intent saved in the alarm's PendingIntent is handed to the service directly, as the
        // alarm going off would do.
        service.withIntent(shadowOf(alarm().operation).getSavedIntent()).startCommand(0, 0);
        run(() -> shown().size() == 3 && nextPollSet()); // m2, then m3 (a tag); m3 again is known
        // A shown message's trace is removed, so nothing stays stored.
        assertNull(stored());
        assertNotNull(shown("Casual games"));

        // Sending the notification's content intent starts the play screen, and await waits until
        // the start is recorded.
        shown("Ninja Run").contentIntent.send();
        Downloads.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        H5GameBean game = (H5GameBean) play.getSerializableExtra("gameBean");
        assertEquals("102", game.getId());
        assertEquals("Ninja Run", game.getName());
        // isPush is true exactly when no MainTabsActivity instance exists.
        assertEquals(MainTabsActivity.getInstance() == null, play.getBooleanExtra("isPush", false));
    }

    @Test
    public void aKnownMessageIsNotShownAgain() {
        // With m3 already the last key, the poll shows nothing and stores nothing, yet still
        // schedules the next poll.
        PreferencesManager.getInstance().setLastPushDataKey("m3");
        BeldaFenPushService.poll(app);
        run(this::nextPollSet);
        assertTrue(shown().isEmpty());
        assertNull(stored());
    }

    @Test
    public void atMostFourADay() {
        // Four increments reach the daily cap, so m1 is not shown although it is due.
        for (int i = 0; i < 4; i++) PreferencesManager.getInstance().increasePushedCountToday();
        BeldaFenPushService.poll(app);
        run(() -> stored() != null); // m1 was due, m2 is kept for later
        assertTrue(shown().isEmpty());
    }

    @Test
    public void pushOffStopsPolling() {
        PreferencesManager.getInstance().setPush(false);
        BeldaFenPushService.poll(app);
        // With push off, the service stops itself, sets no alarm and leaves the last push time at
        // 0.
        run(() -> shadowOf(service.get()).isStoppedBySelf());
        assertNull(alarm());
        assertEquals(0, PreferencesManager.getInstance().getLastPushTime());
    }
}
