/*
 * Builds WelcomeActivity and waits for the first activity it starts: GuideActivity when the guide
 * record is below the current version code, MainTabsActivity otherwise. Around that it empties the
 * catalog and shortcut tables, then waits until they hold as many rows as the server's "tags" and
 * "shortcut" arrays, until StubServer.LOG holds a launch event, and until a poll intent for
 * BeldaFenPushService was started. A second splash must then go straight to the main screen.
 */
package com.beldafen.mobile.client.uis.activitys;

import static com.beldafen.mobile.client.uis.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.push.BeldaFenPushService;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.uis.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import stubserver.StubServer;

/** S1: the launcher's splash syncs the catalog and shortcut tables, starts push polling, logs the launch, then moves on. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static Intent afterSplash() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // peek leaves the intent in place, so the get on the next line can take it.
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return shadowOf(welcome).getNextStartedActivity();
    }

    private static boolean launchLogged() {
        // Walks a copy, so entries logged while the loop runs do not change the list being
        // iterated; String.valueOf turns a missing json entry into text that simply fails to
        // match.
        for (Map<String, String> hit : new ArrayList<>(StubServer.LOG))
            if (String.valueOf(hit.get("json")).contains("\"event_type\":\"launch\"")) return true;
        return false;
    }

    @Test
    public void splashSyncsAndOpensTheGuideOnceThenTheMainScreen() throws Exception {
        Screens.serverUp();
        StubServer.LOG.clear();
        DBManager db = DBManager.getInstance();
        db.getCatalogDBHandler().clearAll();
        db.getShortcutDBHandler().clearAll();
        // Computed before the splash runs; the final assertion shows that after one splash the
        // guide is skipped.
        boolean firstRun = PreferencesManager.getInstance().getVersionRecordForGuide() < Constant.Global.VERSION_CODE;

        Intent next = afterSplash();
        assertEquals((firstRun ? GuideActivity.class : MainTabsActivity.class).getName(), next.getComponent().getClassName());
        // the tables fill row by row: wait until all the server's tags and shortcuts are in
        await(() -> db.getCatalogDBHandler().getAll() != null && db.getShortcutDBHandler().getAll() != null
                && db.getCatalogDBHandler().getAll().size() == StubServer.data.getAsJsonArray("tags").size()
                && db.getShortcutDBHandler().getAll().size() == StubServer.data.getAsJsonArray("shortcut").size());
        await(WelcomeActivityTest::launchLogged);
        Intent poll;
        // Skips other started services until one has the poll action; a null means none did, which
        // fails the next assertion.
        do poll = shadowOf(FunApplication.get()).getNextStartedService();
        while (poll != null && !"poll".equals(poll.getAction()));
        assertNotNull(poll);
        assertEquals(BeldaFenPushService.class.getName(), poll.getComponent().getClassName());

        assertEquals(MainTabsActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
