/*
 * Drives the main screen's action bar through AppDriver. Tapping the praise entry must yield a
 * plain view intent for the store URL. The about entry must open AboutActivity showing its title
 * and version, and its back button must close it.
 */
package com.beldafen.mobile.client.uis.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.beldafen.mobile.client.AppDriver;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.tools.Tools;
import com.beldafen.mobile.client.uis.activitys.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActionBarTest {

    /** M5: no store installed, so the store page opens in a browser. */
    @Test
    public void praiseOpensStorePage() {
        Intent page = AppDriver.tap(AppDriver.main(), R.id.praise_layout);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Tools.GOOD_COMMENT_JUMP_URL, page.getDataString());
        // A null component shows that the intent names no activity, so resolution is left to
        // whatever handles the URL.
        assertEquals(null, page.getComponent());
    }

    /** M6 */
    @Test
    public void aboutShowsNameAndVersionAndBackCloses() {
        Activity about = AppDriver.open(AppDriver.main(), R.id.about_layout, AboutActivity.class);
        assertEquals("About", ((TextView) about.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("BeldaFen 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.actionbar_back).performClick();
        // performClick runs the handler synchronously, so isFinishing already reflects a finish
        // call made by the back button.
        assertTrue(about.isFinishing());
    }
}
