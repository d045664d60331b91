/*
 * Exercises the Download tab from a fresh download state on Wi-Fi: game 108 is added and the test
 * waits until DownloadStaticPool lists it as downloaded, then opens the tab and reads its
 * ListView. Edit mode, select-all and delete confirmed with the dialog's positive button must
 * empty the list, show the no-data text, remove the game's download path and games folder, leave
 * no finished record or task, and give an UNINSTALL_SHORTCUT entry. In the second test the confirm
 * click, a main-looper idle and the switch to Home all run while the DownloadManager class lock is
 * held; after release it waits until the task pool has no DeleteDownloadsTask and expects the
 * empty page on return.
 */
package com.beldafen.mobile.client.uis.fragments;

import static com.beldafen.mobile.client.download.Downloads.await;
import static com.beldafen.mobile.client.download.Downloads.game;
import static com.beldafen.mobile.client.download.Downloads.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.BaseTaskImpl;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.download.DownloadStaticPool;
import com.beldafen.mobile.client.download.DownloadTools;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** D2: the Download tab lists a finished game, opens its page, and deletes it in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    @Test
    public void listOpenSelectAllAndDelete() {
        Downloads.reset();
        network(ConnectivityManager.TYPE_WIFI);
        MainTabsActivity main = Robolectric.setupActivity(MainTabsActivity.class);
        DownloadManager.getInstance().addDownload(main, "108", game("108"));
        // Waits for the finished download, so the tab has a row to show.
        await(() -> DownloadStaticPool.downloadedTasks.size() == 1);
        main.jumpToTab(main.getString(R.string.tab_id_download));
        // The fragment is added by tag after jumpToTab and may not be found at once.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_id_download)) != null);
        View page = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_id_download)).getView();
        ListView list = page.findViewById(R.id.listview);
        // Draws row 0 through the adapter directly, so no layout pass is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Word Grid", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The finish marker shows because the download completed above.
        assertEquals(View.VISIBLE, row.findViewById(R.id.finish).getVisibility());
        row.performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.btn_edit).performClick();
        page.findViewById(R.id.checkall).performClick();
        // With one game selected the delete button reads download_delete formatted with 1.
        assertEquals(main.getString(R.string.download_delete, 1), ((TextView) page.findViewById(R.id.delete)).getText().toString());
        page.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete is awaited through the adapter being cleared before files and records are
        // checked below.
        await(() -> list.getAdapter() == null);

        assertEquals(main.getString(R.string.err_download_data_null), ((TextView) page.findViewById(R.id.error_text)).getText().toString());
        // Both the download path and the games folder for 108 must be gone, the trace table must
        // hold no finished game, and the manager must hold no task for 108.
        assertFalse(new File(DownloadTools.getDownloadPath("108")).exists());
        assertFalse(new File(DownloadTools.gamesAbsPath, "108").exists());
        assertEquals(0, DBManager.getInstance().getDownloadTraceHandler().getAllFinishedGames().size());
        assertNotNull(Downloads.shortcut("UNINSTALL_SHORTCUT", "108"));
        assertNull(DownloadManager.getInstance().getDownloadTask("108"));
    }

    private static View downloads(MainTabsActivity main) {
        main.jumpToTab(main.getString(R.string.tab_id_download));
        // Also waits for getView, since a fragment found by tag may not have its view yet.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_id_download)) != null
                && main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_id_download)).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_id_download)).getView();
    }

    @Test
    public void leavingTheTabWhileADeleteRunsShowsTheEmptyPageOnReturn() {
        Downloads.reset();
        network(ConnectivityManager.TYPE_WIFI);
        MainTabsActivity main = Robolectric.setupActivity(MainTabsActivity.class);
        DownloadManager.getInstance().addDownload(main, "108", game("108"));
        await(() -> DownloadStaticPool.downloadedTasks.size() == 1);
        View page = downloads(main);
        page.findViewById(R.id.btn_edit).performClick();
        page.findViewById(R.id.checkall).performClick();
        page.findViewById(R.id.delete).performClick();
        synchronized (DownloadManager.class) { // the delete (DownloadManager.getInstance) waits until the tab is left
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs what the confirm click posted, so the delete has been
            // handed on before the tab changes.
            shadowOf(Looper.getMainLooper()).idle();
            main.jumpToTab(main.getString(R.string.tab_id_home));
            // Runs the switch now, while the lock is still held, so the Download fragment is gone
            // before the delete can go on.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Reads BaseTaskImpl's static mThreadPool by reflection and waits until Downloads.idle
        // returns true for it and DeleteDownloadsTask.
        await(() -> Downloads.idle(ReflectionHelpers.getStaticField(BaseTaskImpl.class, "mThreadPool"), DownloadFragment.DeleteDownloadsTask.class));
        // downloads brings the tab back and waits for its view before the text is read.
        assertEquals(main.getString(R.string.err_download_data_null), ((TextView) downloads(main).findViewById(R.id.error_text)).getText().toString());
    }
}
