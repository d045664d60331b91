/*
 * Exercises CustomToolTabActivity as it is reached from the main tabs screen. refused() taps the
 * Recommend tab on MainTabsActivity and checks the started intent's action, tabType extra and
 * resolved class. It then builds the activity with that intent and expects setup to throw the
 * licence IllegalStateException. The returned controller still holds the activity with the views
 * onCreate built before throwing. The other tests work on those views: they lay out the hidden
 * content, attach a pager to the tab strip, and drive the no-network bar's dialog.
 */
package com.daldato.common.toolbox.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.ToolboxManager;
import com.daldato.common.toolbox.v2.ui.Offers;
import com.daldato.common.toolbox.v2.ui.view.PagerSlidingTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The offers screen from the Recommend tab: no licence ships, so the check refuses it. */
@RunWith(RobolectricTestRunner.class)
public class CustomToolTabActivityTest {

    /** The screen opened as the app opens it; its onCreate ends in the check's refusal. */
    private static ActivityController<CustomToolTabActivity> refused() {
        // Started before any activity is built, so requests made while creating the screens find
        // the server running.
        StubServer.start();
        MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
        main.getTabViewByTag(main.getString(com.beldafen.mobile.client.R.string.tab_id_obderen)).performClick();
        // The tab click starts a new activity rather than switching a page, so the intent is read
        // from the shadow's list of started activities.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ToolboxManager.ACTTION_SHOW_OFFERS, intent.getAction());
        assertEquals("games", intent.getStringExtra("tabType"));
        assertEquals(CustomToolTabActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Building does not run onCreate; setup drives create, start and resume, and onCreate
        // throws during it.
        ActivityController<CustomToolTabActivity> c = Robolectric.buildActivity(CustomToolTabActivity.class, intent);
        try {
            c.setup();
            fail("opened without a licence");
        } catch (IllegalStateException e) {
            assertEquals("No license defined for name:project", e.getMessage());
        }
        // The controller is returned after the failure because get() still yields the activity
        // onCreate created.
        return c;
    }

    @Test
    public void recommendTabMeetsTheLicenceRefusal() {
        refused();
    }

    @Test
    public void pastTheCheckTheTabsShowBelowTheBar() {
        CustomToolTabActivity screen = refused().get();
        // tab_content stays hidden because onCreate stopped at the check; making it visible lets
        // layout give it room.
        screen.findViewById(R.id.tab_content).setVisibility(View.VISIBLE);
        View root = (View) screen.findViewById(R.id.title).getParent();
        // Robolectric does not lay views out by itself, so an exact 480 by 800 pass is run by
        // hand; a pager height above zero shows the tabs got space below the bar.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertTrue(screen.findViewById(R.id.tab_view_pager).getHeight() > 0);
    }

    @Test
    public void tabsOfAPagerWithoutTitlesTakeTheDefaultTitle() {
        CustomToolTabActivity screen = refused().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.tab_view_pager);
        // No getPageTitle override, so the base PagerAdapter gives null titles, which the strip
        // must replace with its default.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 2;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        PagerSlidingTab strip = (PagerSlidingTab) screen.findViewById(R.id.pager_sliding_tab);
        strip.setPage(pager, null);
        // Child 1 of the strip's first tab view holds the title text.
        assertEquals(screen.getString(R.string.toolbox_v2_tab_title_default),
                ((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    /**
     * On the views onCreate built ahead of the check (initTabViews wires the bar): with Wi-Fi and
     * mobile data off the bar offers to turn them on, else it opens the Wi-Fi settings.
     */
    @Test
    public void noNetworkBarTurnsWifiOrMobileDataOnOrOpensSettings() throws Exception {
        CustomToolTabActivity screen = refused().get();
        WifiManager wifi = (WifiManager) screen.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi off makes the bar take its no-network path and show the network dialog.
        wifi.setWifiEnabled(false);
        screen.findViewById(R.id.network_notice_bar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.toolbox_network_set), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Enabling Wi-Fi completes asynchronously; waitFor pumps the main looper until both the
        // Wi-Fi state and the toast appear.
        dialog.findViewById(R.id.toolbox_network_dialog_wifi_textview).performClick();
        Offers.waitFor(() -> wifi.isWifiEnabled() && ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.toolbox_network_wifi_on), ShadowToast.getTextOfLatestToast());
        // With Wi-Fi on, the same bar opens the Wi-Fi settings instead of the dialog.
        screen.findViewById(R.id.network_notice_bar).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // Turning Wi-Fi off again puts the bar back on its dialog path for the mobile-data case.
        wifi.setWifiEnabled(false);
        screen.findViewById(R.id.network_notice_bar).performClick();
        dialog.findViewById(R.id.toolbox_network_dialog_mobile_textview).performClick();
        // The mobile-data toast is checked without waiting, unlike the Wi-Fi one.
        assertEquals(screen.getString(R.string.toolbox_network_mobile_on), ShadowToast.getTextOfLatestToast());
    }
}
