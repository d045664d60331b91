/*
 * Checks ToolboxManager's singleton lifecycle and its gold-system switch. The first test clears
 * the private static instance and expects getInstance to throw before init. It then confirms that
 * later init calls return the first instance, and that showOffers starts an intent resolving to
 * CustomToolTabActivity. The second test parses the same project JSON with gold off and with gold
 * on, and counts the non-banner header topics of the first tab.
 */
package com.daldato.common.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.daldato.common.toolbox.sample.CustomToolTabActivity;
import com.daldato.common.toolbox.v2.ToolProject;
import com.daldato.common.toolbox.v2.ToolTopic;
import com.daldato.common.toolbox.v2.ui.Offers;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The toolbox set up as FunApplication does, its offers screen and the gold switch. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxManagerTest {

    @Test
    public void initGivesTheInstanceThatShowsOffers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = ToolboxManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static instance can survive from an earlier test in the same JVM; nulling it makes
        // the uninitialised path reachable.
        instance.set(null, null);
        try {
            ToolboxManager.getInstance();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Please call init(Context, boolean) first", e.getMessage());
        }
        ToolboxManager manager = ToolboxManager.init(app, false);
        // A repeat init with a different flag returns the existing object instead of building a
        // new manager.
        assertSame(manager, ToolboxManager.init(app, true));
        assertSame(manager, ToolboxManager.getInstance());
        ToolboxManager.initImageLoader(app);
        assertTrue(ImageLoader.getInstance().isInited());

        manager.showOffers();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager makes the check hold whether showOffers names the
        // class directly or uses an action.
        assertEquals(CustomToolTabActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void goldTopicsAreKeptOnlyWhenTheGoldSystemIsOn() throws Exception {
        String json = Offers.get("project?");
        assertEquals(1, headerTopics(new ToolProject(Offers.LS, Offers.CH, json)));
        ToolboxManager.setGoldSystemEnable(true);
        try {
            assertEquals(2, headerTopics(new ToolProject(Offers.LS, Offers.CH, json)));
        } finally {
            // The switch is static, so it is reset even when the assertion above fails.
            ToolboxManager.setGoldSystemEnable(false);
        }
    }

    /** Topics in the first tab's header other than the banner. */
    private static int headerTopics(ToolProject project) {
        int n = 0;
        // Banner topics are skipped so only the header rows that depend on gold are counted: 1
        // with gold off, 2 with it on.
        for (ToolTopic t : project.tabs.get(0).topics) if (!ToolTopic.VIEW_TYPE_BANNER.equals(t.viewType)) n++;
        return n;
    }
}
