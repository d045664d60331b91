/*
 * Drives the settings screen through AppDriver: a test installs a version, opens the screen from
 * the main screen's setting row, and waits until the version-status label is filled before
 * asserting anything. Switch rows are checked through tap, which compares each switch's selected
 * state with its PreferencesManager getter before and after a click. One test also queues a game
 * on mobile data, expects it to finish once the mobile-download switch flips, and checks the
 * intent the push switch starts. The other test checks the version row's online update check with
 * no usable network and then on Wi-Fi.
 */
package com.beldafen.mobile.client.uis.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** M1, and the manual update check of M2. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The shared singleton is read directly, so each tap can compare the stored value with what
     * the screen draws.
     */
    private final PreferencesManager prefs = PreferencesManager.getInstance();

    /**
     * Runs after every test and reinstalls Constant.Global.VERSION, so a test that opened the
     * screen as version 0.9 does not leave that version for the next test.
     */
    @After
    public void forget() {
        AppDriver.installed(Constant.Global.VERSION);
    }

    private Activity settings(String version) {
        AppDriver.installed(version);
        Activity s = AppDriver.open(AppDriver.main(), R.id.setting_layout, SettingsActivity.class);
        // Waits until the version-status text is non-empty, so callers never assert against a
        // label that has not been filled yet.
        Downloads.await(() -> ((TextView) s.findViewById(R.id.settings_version_update)).length() > 0);
        return s;
    }

    /** Taps the row: its switch flips, showing what is stored. */
    private void tap(Activity s, int row, int view, BooleanSupplier stored) {
        // Reads the stored value first and requires the switch to match it already, so a screen
        // that draws a stale state fails before the click.
        boolean was = stored.getAsBoolean();
        assertEquals(was, s.findViewById(view).isSelected());
        // After one click both the stored value and the switch must have flipped; calling tap
        // twice on one row therefore returns it to its starting state.
        s.findViewById(row).performClick();
        assertEquals(!was, stored.getAsBoolean());
        assertEquals(!was, s.findViewById(view).isSelected());
    }

    @Test
    public void rowsSwitchTheirSettings() {
        // Clean download state, mobile data as the network, the mobile-download reminder off and
        // push on, so every tap below knows which way its switch moves.
        Downloads.reset();
        Downloads.network(ConnectivityManager.TYPE_MOBILE);
        prefs.setNetDownloadRemind(false);
        prefs.setPush(true);
        Activity s = settings(Constant.Global.VERSION);
        assertEquals("Up to date", ((TextView) s.findViewById(R.id.settings_version_update)).getText().toString());
        // Two rounds flip each switch one way and back, which checks both directions and leaves
        // both preferences as they were.
        for (int i = 0; i < 2; i++) {
            tap(s, R.id.settings_net_remind_layout, R.id.settings_net_remind, prefs::isNetRemind);
            tap(s, R.id.settings_shortcut_layout, R.id.settings_shortcut, prefs::isAutoCreateShortcut);
        }

        // a game queued for later on mobile data starts once downloads on mobile data are allowed
        DownloadManager.getInstance().addDownload(s, "101", Downloads.game("101"));
        // The latest dialog is the one shown after addDownload on mobile data; pressing its
        // neutral button leaves game 101 unstarted until the setting below flips.
        AppDriver.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        tap(s, R.id.settings_download_net_remind_layout, R.id.settings_download_net_remind, prefs::isNetDownloadRemind);
        Downloads.await(() -> DownloadManager.getInstance().getDownloadStatesIsFinished("101"));
        // Flips the setting back so the preference ends where it began.
        tap(s, R.id.settings_download_net_remind_layout, R.id.settings_download_net_remind, prefs::isNetDownloadRemind);

        tap(s, R.id.settings_push_layout, R.id.settings_push, prefs::isPush);
        // Clears the services started so far, so the next started service can only come from the
        // second push tap.
        shadowOf(FunApplication.get()).clearStartedServices();
        tap(s, R.id.settings_push_layout, R.id.settings_push, prefs::isPush);
        // Push began true, so the first tap turned it off and the second turns it on again, which
        // must start the push service with the poll action.
        Intent poll = shadowOf(FunApplication.get()).getNextStartedService();
        assertEquals("poll", poll.getAction());
        assertEquals(".push.BeldaFenPushService", poll.getComponent().getShortClassName());
    }

    @Test
    public void versionRowChecksForUpdatesOnline() {
        // Installing 0.9 makes the check on opening report a newer version.
        Activity s = settings("0.9");
        assertEquals("New version available", ((TextView) s.findViewById(R.id.settings_version_update)).getText().toString());
        // Kept so the test can prove that the row's tap shows a new dialog rather than the one
        // already shown at start.
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        // With the network type set to -1, the tap must only produce the network error toast.
        Downloads.network(-1);
        s.findViewById(R.id.settings_version_update_layout).performClick();
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        Downloads.network(ConnectivityManager.TYPE_WIFI);
        s.findViewById(R.id.settings_version_update_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(atStart, dialog);
        assertEquals("New version", shadowOf(dialog).getTitle());
        assertTrue(dialog.isShowing());
    }
}
