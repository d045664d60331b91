/*
 * Seeds the play history with two games, opens the history screen through HistoryActivity.launch
 * from a plain activity, and checks a row, opening a game, select-all and delete. The second test
 * holds the DBManager class lock while the screen is created and destroyed, so the history load
 * can only read after the screen is gone. It then waits until the thread pool holds no
 * LoadHistoryTask. Both tests start from clearHistory, so only the games saved here are listed.
 */
package com.beldafen.mobile.client.uis.activitys;

import static com.beldafen.mobile.client.download.Downloads.await;
import static com.beldafen.mobile.client.download.Downloads.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.BaseTaskImpl;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.db.PlayHistoryDBHandler;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.receiver.StateReceiver;
import com.beldafen.mobile.client.uis.fragments.HistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Y1: the history screen lists the played games, opens one, and deletes them all in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void listOpenSelectAllAndDelete() {
        PlayHistoryDBHandler history = Downloads.clearHistory();
        history.save(game("101"));
        history.save(game("102"));
        Activity home = Robolectric.setupActivity(Activity.class);
        HistoryActivity.launch(home);
        // Built from the intent launch sent, so the screen gets the extras it gets in use.
        HistoryActivity page = Robolectric.buildActivity(HistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = page.findViewById(R.id.listview);
        // The rows load in the background, so the adapter is null or short until then.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        // The test does not fix the row order, so the expected bean is picked by the name the
        // first row shows: 101 if it matches, otherwise 102.
        H5GameBean first = game("101").getName().equals(((TextView) row.findViewById(R.id.title)).getText().toString()) ? game("101") : game("102");
        // The 0.01 delta allows for float rounding in the rating.
        assertEquals(first.getScore() / 2, ((RatingBar) row.findViewById(R.id.ratingbar)).getRating(), 0.01); // half the score, as in every list
        row.performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.btn_edit).performClick();
        page.findViewById(R.id.checkall).performClick();
        // After select all, the delete label shows the count, 2.
        assertEquals(page.getString(R.string.download_delete, 2), ((TextView) page.findViewById(R.id.delete)).getText().toString());
        // Counted before the delete, so the wait below needs a new HISTORYCHANGE broadcast.
        int sent = Downloads.count(StateReceiver.HISTORYCHANGE);
        page.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView empty = page.findViewById(R.id.error_text);
        // Waits for both the broadcast and the empty-list message, which may arrive in either
        // order.
        await(() -> Downloads.count(StateReceiver.HISTORYCHANGE) > sent && empty.getText().toString().equals(page.getString(R.string.err_default_data_null)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.error).getVisibility());
        // Once the table is empty, getAll gives null rather than an empty list.
        assertNull(history.getAll());
    }

    @Test
    public void leavingWhileTheHistoryLoadsDropsTheLoad() throws Exception {
        Downloads.clearHistory().save(game("101"));
        // The pool is read by reflection so the final wait can inspect its tasks.
        Object pool = ReflectionHelpers.getStaticField(BaseTaskImpl.class, "mThreadPool");
        Class<?> load = Class.forName(HistoryFragment.class.getName() + "$LoadHistoryTask");
        synchronized (DBManager.class) { // the load's read (DBManager.getInstance) waits until the screen is gone
            // The whole lifecycle, destroy included, runs while the lock is held.
            Robolectric.buildActivity(HistoryActivity.class).setup().pause().stop().destroy();
        }
        // If the dropped load never leaves the pool, the wait times out after 15 s and the test
        // fails.
        await(() -> Downloads.idle(pool, load));
    }
}
