/*
 * Simulates process restarts by calling FunApplication.onCreate again, and counts shortcut
 * broadcasts whose EXTRA_SHORTCUT_INTENT targets FloatWindowActivity. Clearing
 * version_record_shortcut and the shortcut table makes the first restart look like a new version,
 * so exactly one shortcut is made and the second restart must make none. The panel built from that
 * shortcut's intent is then checked: the history game in the first slot, slot 6 unused, and the
 * play and more buttons.
 */
package com.beldafen.mobile.client.uis.activitys;

import static com.beldafen.mobile.client.download.Downloads.await;
import static com.beldafen.mobile.client.download.Downloads.game;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.tools.HomeHistoryManager;
import com.beldafen.mobile.client.tools.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** S5: the app start makes the launcher shortcut once per version; its panel lists history, then the bundled games, and plays one. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowActivityTest {
    private final FunApplication app = FunApplication.get();

    /** The FloatWindowActivity intents of the launcher shortcuts made so far. */
    private List<Intent> panels() {
        List<Intent> l = new ArrayList<>();
        // Iterates a copy, because start-up work on other threads may add broadcasts meanwhile.
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            // Broadcasts without the extra give null and are skipped.
            Intent target = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (target != null && FloatWindowActivity.class.getName().equals(target.getComponent().getClassName())) l.add(target);
        }
        return l;
    }

    /** The process starts again: FunApplication runs its start-up work; waits for InitialiseTask to pass the shortcut. */
    private void restart() {
        // Taken before onCreate, so an update time of at least t can only come from this start;
        // one taken within the same millisecond still passes.
        long t = System.currentTimeMillis();
        app.onCreate();
        await(() -> HomeHistoryManager.get().getHistoryUpdataTime() >= t);
    }

    @Test
    public void shortcutOncePerVersionOpensThePanelThatPlays() {
        Downloads.reset();
        // Game 110 is the only history entry, so it must fill the panel's first slot.
        Downloads.clearHistory().save(game("110"));
        DBManager.getInstance().getShortcutDBHandler().clearAll();
        // PreferencesManager's own context is read by reflection, so the edit reaches the same
        // "configure" preferences it reads.
        Context prefs = ReflectionHelpers.getField(PreferencesManager.getInstance(), "context");
        prefs.getSharedPreferences("configure", 0).edit().remove("version_record_shortcut").commit(); // a new version
        // Counted first, since the app's first start or earlier tests may already have made
        // shortcuts.
        int made = panels().size();
        restart();
        // The shortcut broadcast may land after the history time is set, so it is awaited
        // separately.
        await(() -> panels().size() == made + 1);
        restart();
        // No wait is needed here: restart already waited past the shortcut step, so a second
        // shortcut would already be counted.
        assertEquals(made + 1, panels().size());

        FloatWindowActivity panel = Robolectric.buildActivity(FloatWindowActivity.class, panels().get(made)).setup().get();
        View first = panel.findViewById(R.id.game01);
        // The slots fill after the panel loads, so the test waits until slots 1 and 5 are visible.
        await(() -> first.getVisibility() == View.VISIBLE && panel.findViewById(R.id.game05).getVisibility() == View.VISIBLE);
        assertEquals("Kart Dash", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Block Drop", ((TextView) panel.findViewById(R.id.game02).findViewById(R.id.title)).getText().toString());
        // INVISIBLE rather than GONE, so the unused slot still takes up its space.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.game06).getVisibility());
        first.performClick();
        Intent play = shadowOf(panel).getNextStartedActivity();
        // The play intent carries the whole H5GameBean as the serializable extra "gameBean".
        assertEquals("110", ((H5GameBean) play.getSerializableExtra("gameBean")).getId());
        panel.findViewById(R.id.more).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }
}
