/*
 * Checks the main screen's tab host, action bar, download indicator and double-Back exit under
 * Robolectric. Each test gets a freshly set-up MainTabsActivity from Screens.main after
 * Screens.serverUp. tab looks up a tab view by its tag string. shown settles the main looper and
 * then asserts that the tag's fragment is visible, so a click must be followed by shown before
 * fragment state is read.
 */
package com.beldafen.mobile.client.uis.activitys;

import static com.beldafen.mobile.client.uis.Screens.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.uis.Screens;
import com.beldafen.mobile.client.uis.fragments.CatalogFragment;
import com.beldafen.mobile.client.uis.fragments.DownloadFragment;
import com.beldafen.mobile.client.uis.fragments.HomeFragment;
import com.daldato.common.toolbox.ToolboxManager;

import org.junit.Before;
import org.junit.Test;
import stubserver.StubServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** S3 and S4: the main screen's tabs, action bar, download red point, and Back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsActivityTest {
    /**
     * Kept so a test can drive lifecycle steps such as pause and resume on the same activity.
     */
    private ActivityController<MainTabsActivity> controller;
    private MainTabsActivity main;

    @Before
    public void setUp() {
        Screens.serverUp();
        controller = main();
        main = controller.get();
    }

    private TabHost tabHost() {
        return (TabHost) main.findViewById(android.R.id.tabhost);
    }

    private View tab(int tagId) {
        return main.getTabViewByTag(main.getString(tagId));
    }

    private Fragment shown(int tagId) {
        // Fragment transactions from a tab click are committed through the main looper, so it is
        // idled before the lookup. If the fragment is missing, the isVisible call below fails with
        // a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(main.getString(tagId));
        assertTrue(f.isVisible());
        return f;
    }

    @Test
    public void tabsSwitchFragmentsRecommendOpensOffersAndTheBarOpensSearchAndMenu() {
        assertEquals(4, tabHost().getTabWidget().getTabCount());
        assertTrue(shown(R.string.tab_id_home) instanceof HomeFragment);
        tab(R.string.tab_id_catalog).performClick();
        assertTrue(shown(R.string.tab_id_catalog) instanceof CatalogFragment);
        tab(R.string.tab_id_download).performClick();
        assertTrue(shown(R.string.tab_id_download) instanceof DownloadFragment);
        tab(R.string.tab_id_home).performClick();
        assertTrue(shown(R.string.tab_id_home) instanceof HomeFragment);

        // The offers tab starts another screen instead of showing a fragment, and the current tab
        // stays on home.
        tab(R.string.tab_id_obderen).performClick();
        assertEquals(ToolboxManager.ACTTION_SHOW_OFFERS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(main.getString(R.string.tab_id_home), tabHost().getCurrentTabTag());
        main.findViewById(R.id.actionbar_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.actionbar_menu).performClick();
        // The menu opens a popup window rather than an activity.
        assertTrue(shadowOf(FunApplication.get()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void downloadTabShowsTheRedPointWhileSomethingDownloads() {
        // Cleared first so that no download left by an earlier test lights the red point at the
        // start.
        Downloads.reset();
        View redPoint = tab(R.string.tab_id_download).findViewById(R.id.red_point);
        assertEquals(View.GONE, redPoint.getVisibility());
        Downloads.network(ConnectivityManager.TYPE_MOBILE);
        PreferencesManager.getInstance().setNetDownloadRemind(false);
        StubServer.DOWN.set(true); // the download can't finish before the red point is looked at
        // On mobile data addDownload raises a dialog. Pressing its neutral button and idling still
        // leaves the download running, as the next assertion checks.
        DownloadManager.getInstance().addDownload(main, "101", Downloads.game("101"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // later
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadManager.getInstance().hasDownloading());
        // The red point is checked after a pause and resume cycle; opening the download tab then
        // hides it.
        controller.pause().resume();
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        tab(R.string.tab_id_download).performClick();
        shown(R.string.tab_id_download);
        assertEquals(View.GONE, redPoint.getVisibility());
        // Reset so the stub server answers again for later tests.
        StubServer.DOWN.set(false);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first Back is consumed, shows the exit toast and leaves the activity running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press comes with no clock advance, so it falls well inside the two-second
        // window; it finishes the activity and kills the process.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
