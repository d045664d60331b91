/*
 * Sets up the process and offers shared services. onCreate stores the instance, then sets the
 * HttpApi parameters, builds and starts a Volley request queue, and initialises the toolbox. It
 * then starts the start-up task, requests the ad channels and, if needed, the background library
 * download. Other code reaches these through the static get() and requestQueue, so both hold
 * values only after onCreate has run. Analytics trackers are built lazily, and one in-memory flag
 * controls the mobile-data play prompt.
 */
package com.beldafen.mobile.client;

import android.app.Application;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.beldafen.mobile.client.asyn.impl.InitialiseTask;
import com.beldafen.mobile.client.download.XwalkLibDownloadManager;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.beldafen.mobile.client.service.DownloadSoService;
import com.beldafen.mobile.client.tools.CacheManager;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.volley.RequestQueue;
import com.beldafen.mobile.client.tools.volley.StringRequest;
import com.daldato.common.toolbox.ToolboxManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.HashMap;

/**
 * Sets the process up: the instance behind get() first, since DBManager, PreferencesManager, Tools
 * and Constant read it when they load; then the common request parameters, the Volley queue, the
 * toolbox and its image loader, and the start-up work.
 */
public class FunApplication extends Application {

    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Set once in onCreate and never cleared; get() returns null before that point.
     */
    private static FunApplication instance;

    /**
     * Shared by the whole app and null until onCreate builds it, so nothing may add requests
     * before the application has been created.
     */
    public static RequestQueue requestQueue;

    /**
     * One tracker per TrackerName, added on first request; access is guarded by getTracker's
     * synchronization.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Whether to ask before playing on mobile data; cleared once the user agrees, for the rest of
     * the process.
     */
    private boolean playNetPrompt = true;

    public static FunApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        HttpApi.initial(Constant.Global.PCODE, Constant.Global.VERSION, Constant.Global.DEVICEID,
                Constant.Global.RESOLUTION, Constant.Global.IMEI, Constant.Global.LANGUAGE);

        // Responses are cached on disk in a volley folder under the app cache directory.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // The queue dispatches nothing until it is started, so this must precede loadFBAdChannels
        // below.
        requestQueue.start();

        ToolboxManager.init(this, false);
        ToolboxManager.initImageLoader(this);

        // Launcher shortcut, history and download pools
        new InitialiseTask(this).start();
        loadFBAdChannels();
        // The player's runtime library is fetched in the background until it is in place
        if (!XwalkLibDownloadManager.getInstance().isLibFileAvailable()) {
            // Started only when the library file is not yet available; on a later launch where it
            // is present, no service is started.
            startService(new Intent(this, DownloadSoService.class));
        }
    }

    /**
     * Keeps the server's ad placement ids by channel for PlayActivity.
     */
    private void loadFBAdChannels() {
        StringRequest request = HttpApi.getFBAdChannelDataRequest();
        request.setSuccessListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response text is stored unparsed under the channel key, for readers to
                // parse later.
                CacheManager.saveCacheOfKey(FunApplication.this, CacheManager.KEY_CACHE_FBADS_ID_CHANNEL, response);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Builds a tracker on the first call for each name and returns that same one afterwards;
     * synchronized so two threads cannot create two trackers for one name.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        Tracker tracker = mTrackers.get(trackerName);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
            mTrackers.put(trackerName, tracker);
        }
        return tracker;
    }

    public boolean isPlayNetPrompt() {
        return playNetPrompt;
    }

    public void cancelPlayNetPrompt() {
        playNetPrompt = false;
    }
}
