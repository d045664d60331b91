/*
 * Checks that every database handler lands in one SQLite file the content provider serves. It
 * first checks that the manifest resolves the provider's authority and that the database is named
 * beldafen.db. It lets WelcomeActivity's launch sync fill the shortcut and catalog tables from the
 * stub server, then writes one row through each other handler and reads it back. Finally it
 * queries every provider URI and expects rows in each.
 */
package com.beldafen.mobile.client.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.DataCacheBean;
import com.beldafen.mobile.client.beans.KVPBean;
import com.beldafen.mobile.client.beans.PushBean;
import com.beldafen.mobile.client.beans.TabsBean;
import com.beldafen.mobile.client.download.DownloadTaskBean;
import com.beldafen.mobile.client.download.Downloads;
import com.beldafen.mobile.client.uis.activitys.WelcomeActivity;
import com.qualator.global.duplayerloader.bean.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** B4: every DB handler reads and writes beldafen.db through the provider the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class DBContentProviderTest {

    @Test
    public void everyHandlerGoesThroughTheProvider() {
        FunApplication app = FunApplication.get();
        assertEquals(DBContentProvider.class.getName(),
                app.getPackageManager().resolveContentProvider(DBContentProvider.AUTHORITY, 0).name);
        assertEquals("beldafen.db", SQLiteDataBase.getDB(app).getDatabaseName());
        DBManager db = DBManager.getInstance();
        // Emptying both tables first means the wait below can only pass on rows written by this
        // launch, not on rows left by an earlier test.
        db.getShortcutDBHandler().clearAll();
        db.getCatalogDBHandler().clearAll();
        StubServer.start();
        Robolectric.buildActivity(WelcomeActivity.class).setup(); // the launch sync fills the shortcut and catalog tables
        // getAll can give null before the sync has written anything, hence the null checks. The
        // wait ends when the shortcut table holds as many rows as the stub data's shortcut array.
        Downloads.await(() -> db.getShortcutDBHandler().getAll() != null && db.getShortcutDBHandler().getAll().size() == StubServer.data.getAsJsonArray("shortcut").size()
                && db.getCatalogDBHandler().getAll() != null);

        // Downloads.game reads the game from StubServer.GAMES, so "105" must be one of its ids.
        db.getPlayHistoryDBHandler().save(Downloads.game("105"));
        assertEquals("105", db.getPlayHistoryDBHandler().getRecentPlayed(1).get(0).getId());
        db.getLikeStateDBHandler().save("b4");
        assertTrue(db.getLikeStateDBHandler().has("b4"));
        KVPBean tab = new KVPBean();
        tab.setId("t1");
        TabsBean tabs = new TabsBean();
        tabs.add(tab);
        db.getTabsDBHandler().saveAll(tabs);
        assertEquals("t1", db.getTabsDBHandler().getAll().get(0).getId());
        db.getDataCacheDBHandler().saveLocalCache(new DataCacheBean("c1", "k1", "{}", 1));
        assertEquals("{}", db.getDataCacheDBHandler().getLocalCacheByCacheId("c1").getCacheData());
        PushBean push = new PushBean();
        push.setDataKey("p1");
        db.getPushDataTraceHandler().savePushTrace(push);
        assertTrue(db.getPushDataTraceHandler().hasPushTrace("p1"));
        // getDownloadTaskBean finds the row by the DownloadInfo id "d1", not by the game id.
        db.getDownloadTraceHandler().addDownload(new DownloadTaskBean("u", "p", new DownloadInfo("d1"), null, Downloads.game("105")));
        assertNotNull(db.getDownloadTraceHandler().getDownloadTaskBean("d1"));

        // A non-empty cursor from each URI shows that the handlers above wrote into the same
        // database the provider reads.
        for (Uri table : new Uri[]{DBContentProvider.URI_DATACACHE, DBContentProvider.URI_TABS, DBContentProvider.URI_CATALOG,
                DBContentProvider.URI_PUSHDATA, DBContentProvider.URI_PLAYHISTORY, DBContentProvider.URI_SHORTCUT,
                DBContentProvider.URI_DOWNLOADS, DBContentProvider.URI_LIKE_STATE}) {
            Cursor c = app.getContentResolver().query(table, null, null, null, null);
            // The URI text is the failure message, so a failure names the empty table.
            assertTrue(table.toString(), c.getCount() > 0);
            c.close();
        }
        // Only the play history, push trace and download rows are removed here. The tabs, like
        // state, data cache, shortcut and catalog rows stay for later tests.
        db.getPlayHistoryDBHandler().delete("105");
        db.getPushDataTraceHandler().clearAll();
        db.getDownloadTraceHandler().deleteDownload("d1");
    }
}
