/*
 * Test helpers around the app's download machinery and Robolectric's main looper. await is the
 * core: it polls a condition, idles the main looper between 20 ms sleeps so callbacks posted by
 * pool threads run, and fails after 30 seconds. reset builds on it: it waits out the initialise
 * and download pools, then clears the static pools, trace rows and folders. idle inspects a pool's
 * task lists by reflection. The rest read recorded broadcasts, set the active network, load stub
 * games and empty the play history.
 */
package com.beldafen.mobile.client.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.asyn.BaseTaskImpl;
import com.beldafen.mobile.client.asyn.impl.InitialiseTask;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.db.DownloadTraceHandler;
import com.beldafen.mobile.client.db.PlayHistoryDBHandler;
import com.beldafen.mobile.client.tools.ZIPTools;
import com.qualator.global.duplayerloader.task.DownloadBaseTask;
import com.qualator.global.duplayerloader.task.DownloadTask;
import com.google.gson.Gson;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Shared by the download, history and float-window tests: state, network, waits. */
public class Downloads {

    /** Starts the stub server and forgets every download (pools, rows, files) an earlier test left. */
    public static void reset() {
        StubServer.start();
        // The app's start-up InitialiseTask reloads the pools from the DB, and a cancelled download
        // still finishes a last read: both end before the pools are cleared.
        await(() -> idle(ReflectionHelpers.getStaticField(BaseTaskImpl.class, "mThreadPool"), InitialiseTask.class));
        // Every known task is cancelled first, and then the download pool is drained. Clearing the
        // pools before that would leave running tasks writing into emptied state.
        for (DownloadTaskBean t : DownloadStaticPool.all()) t.cancel();
        await(() -> idle(DownloadBaseTask.getThreadpool(), DownloadTask.class));
        // The pools and rows are emptied while holding DownloadManager's monitor, so code that
        // synchronizes on it sees them either before or after the clear.
        synchronized (DownloadManager.getInstance()) {
            DownloadStaticPool.downloadingTasks.clear();
            DownloadStaticPool.downloadedTasks.clear();
            DownloadStaticPool.runningTask = null;
            DownloadTraceHandler h = DBManager.getInstance().getDownloadTraceHandler();
            h.deleteAllDownloading();
            h.deleteAllDownloaded();
        }
        // Files are deleted last, once no download task is left to write them.
        ZIPTools.delete(new File(DownloadTools.downloadAbsPath));
        ZIPTools.delete(new File(DownloadTools.gamesAbsPath));
    }

    /** Whether the pool holds no task of that kind, waiting or running. */
    public static boolean idle(Object pool, Class<?> kind) {
        // The lists are read under the pool's own monitor and found by the field names
        // "waitingTasks" and "runningTasks". Renaming those fields breaks this lookup.
        synchronized (pool) {
            for (String list : new String[]{"waitingTasks", "runningTasks"})
                for (Object t : (List<?>) ReflectionHelpers.getField(pool, list))
                    if (kind.isInstance(t)) return false;
        }
        return true;
    }

    /** Empties the play history and gives its handler. */
    public static PlayHistoryDBHandler clearHistory() {
        PlayHistoryDBHandler h = DBManager.getInstance().getPlayHistoryDBHandler();
        // getAll can give null, so the loop is guarded. Each game is deleted by its id.
        if (h.getAll() != null)
            for (H5GameBean g : h.getAll()) h.delete(g.getId());
        return h;
    }

    /** Broadcasts sent so far with this action. */
    public static int count(String action) {
        int n = 0;
        // The recorded broadcasts are copied, so sends from other threads during the count do not
        // disturb the loop.
        for (Intent i : new ArrayList<>(shadowOf(FunApplication.get()).getBroadcastIntents()))
            if (action.equals(i.getAction())) n++;
        return n;
    }

    /** The game as the portal's Gson lists give it. */
    public static H5GameBean game(String id) {
        StubServer.start();
        // An id missing from GAMES gives a null JSON element, which Gson turns into a null bean.
        return new Gson().fromJson(StubServer.GAMES.get(id), H5GameBean.class);
    }

    /** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1: no network. */
    public static void network(int type) {
        ConnectivityManager cm = FunApplication.get().getSystemService(ConnectivityManager.class);
        // A type of 0 or more becomes a connected NetworkInfo of that type with subtype 0. A
        // negative type sets null, which the app sees as offline.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds; pool threads work meanwhile. */
    public static void await(BooleanSupplier done) {
        // The deadline is 30000 ms, or 30 seconds, after the first call.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling runs everything queued on the main looper, and the 20 ms sleep gives pool
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs what the work that satisfied the condition posted. With a condition
        // already true, this single idle is all await does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the last launcher shortcut broadcast (action: INSTALL_ or UNINSTALL_SHORTCUT) of this game, or null. */
    public static Intent shortcut(String action, String gameId) {
        Intent last = null;
        for (Intent i : new ArrayList<>(shadowOf(FunApplication.get()).getBroadcastIntents())) {
            Intent target = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // Matches the launcher action prefix plus the given action, then the "gameBean.id"
            // extra of the inner intent. A later matching broadcast replaces an earlier one, so
            // the newest wins.
            if (("com.android.launcher.action." + action).equals(i.getAction()) && target != null
                    && gameId.equals(target.getStringExtra("gameBean.id"))) last = target;
        }
        return last;
    }

    /**
     * Gives null until a download's shortcut install has been broadcast, so tests wait on it as
     * the end of a download.
     */
    public static Intent gameShortcut(String gameId) {
        return shortcut("INSTALL_SHORTCUT", gameId);
    }
}
