/*
 * Runs the Obderen SDK's public calls against ObderenServer and reads each test's requests from
 * ObderenServer.HITS by path. setUp clears the static instance, the banner cache and the recorded
 * hits, then creates an SDK for site 42, so no test sees state left by another. drain runs after
 * each test, and wherever a test needs queued SDK work finished, before results are read. The
 * tests cover session events and user data, site-id checks, banner and interstitial caching and
 * display, the wall's three display modes and cache expiry, offline behaviour, view scaling, and
 * link handling in ad web views.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obderen.clientapi.UserDataProp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ObderenServer;
import stubserver.StubServer;

/** The SDK's public calls, as a host app makes them, against the stand-in ad servers. */
@RunWith(RobolectricTestRunner.class)
public class ObderenTest {
    /**
     * The wall URL prefix for site 42; the site-7 test derives its own prefix by replacing "42".
     */
    private static final String WALL = "http://discoverapps.example/obderen/wall?siteId=42&sdk=true";
    private Activity activity;
    private Obderen obderen;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // a new process each test: no singleton, no cached banners
        Field instance = Obderen.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BannerAdHelper.adCacheMgr.clearAll();
        // Clearing the hits here means every hits(path) lookup, and every get(0) on it, sees only
        // this test's requests.
        ObderenServer.HITS.clear();
        activity = Robolectric.setupActivity(Activity.class);
        obderen = Obderen.getObderen(activity);
        // Every test starts with the SDK created and registered under site 42.
        obderen.onCreate(activity, 42);
    }

    @After
    public void drain() throws Exception {
        // the SDK's tasks run one after the other: once this one has run, the earlier ones have too
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                return null;
            }
        }.execute().get(20, TimeUnit.SECONDS);
        // Idling afterwards runs any main-thread work queued by the tasks that just finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies the matching hits while holding HITS's lock, so callers can iterate the copy while
     * the server keeps recording.
     */
    private static List<Map<String, String>> hits(String path) {
        List<Map<String, String>> l = new ArrayList<>();
        synchronized (ObderenServer.HITS) {
            for (Map<String, String> hit : ObderenServer.HITS)
                if (path.equals(hit.get("path"))) l.add(hit);
        }
        return l;
    }

    @Test
    public void sessionEventsAndUserDataReachTheServer() throws Exception {
        // The two session starts account for the first_open and open events expected below, ahead
        // of the two tracked events.
        obderen.startSession();
        obderen.startSession();
        assertEquals("ok", obderen.trackEvent("level_up"));
        // A non-ASCII event name must reach the server unchanged.
        assertEquals("ok", obderen.trackEvent("通关"));
        UserDataProp<Integer> age = new UserDataProp<>();
        age.setValue(30);
        UserDataProp<String> gender = new UserDataProp<>();
        // A value marked unknown is sent as "unknown", while the city property, never given a
        // value, is left out of the request.
        gender.setValueUnknown(true);
        UserData userData = new UserData();
        userData.setProperty("age", age);
        userData.setProperty("gender", gender);
        userData.setProperty("city", new UserDataProp<String>());
        obderen.sendUserData(activity, userData);

        List<String> events = new ArrayList<>();
        for (Map<String, String> hit : hits("/v2/user/event")) {
            events.add(hit.get("event"));
            assertEquals("42", hit.get("siteID"));
            assertEquals(activity.getPackageName(), hit.get("packageName"));
        }
        assertEquals(List.of("first_open", "open", "level_up", "通关"), events);
        // User data can arrive after the events, so this polls up to 100 times, draining each
        // round, before reading the first hit.
        for (int i = 0; i < 100 && hits("/v2/user/data").isEmpty(); i++) {
            Thread.sleep(50);
            drain();
        }
        Map<String, String> data = hits("/v2/user/data").get(0);
        assertEquals("30", data.get("age"));
        assertEquals("unknown", data.get("gender"));
        assertFalse(data.containsKey("city"));
        assertEquals(activity.getPackageName(), data.get("packageName"));
    }

    @Test
    public void withoutSiteIdAdsAndWallsAreRefused() {
        obderen.setSiteId(0);
        obderen.onCreate(activity, 0); // ignored
        // With no site id, each ad and wall call throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> obderen.cacheBannerAd(activity, null, BannerAdSize.SIZE_320x50));
        assertThrows(IllegalStateException.class, () -> obderen.displayInterstitial(activity, null, BannerAdSize.SIZE_320x50));
        assertThrows(IllegalStateException.class, () -> obderen.displayWall(activity, Obderen.WallDisplayType.POPUP));
    }

    @Test
    public void cachedInterstitialIsShownWithItsCloseButton() throws Exception {
        // The second JSON's value contains spaces and an ampersand, so it must reach the server
        // percent-encoded.
        AdParameters params = new AdParameters("{\"gender\":\"f\"}", "{\"level\":\"5 & up\"}");
        // One call caches both sizes, so the 300x250 lookup below finds markup without another
        // request.
        obderen.cacheBannerAd(activity, params, EnumSet.of(BannerAdSize.SIZE_320x480, BannerAdSize.SIZE_300x250));
        drain();
        Map<String, String> request = hits("/v2/getAds.jsp").get(0);
        assertEquals("42", request.get("siteId"));
        assertEquals("f", request.get("gender"));
        // Optional params are sent as key=value with the value encoded: "5 & up" becomes
        // "5%20%26%20up".
        assertEquals("level=5%20%26%20up", request.get("optionalParams"));
        assertTrue(request.get("sessionId").startsWith("APPIASDK"));
        assertTrue(BannerAdHelper.adCacheMgr.findCachedBanner(activity, null, BannerAdSize.SIZE_300x250, false).x.contains("Tile Match"));

        // Displays the cached 320x480 banner, so the started intent carries that size as a
        // parcelable extra.
        obderen.displayInterstitial(activity, null, BannerAdSize.SIZE_320x480);
        drain();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannerAdSize.SIZE_320x480, intent.getParcelableExtra(DisplayBannerActivity.BANNER_INTERSTITIAL_SIZE_EXTRA));
        DisplayBannerActivity shown = Robolectric.buildActivity(DisplayBannerActivity.class, intent).setup().get();
        assertTrue(shadowOf(shown.webView).getLastLoadDataWithBaseURL().data.contains("Sky Racer"));
        // The frame is looked up by view id 1 and the close button is its last child, so changing
        // either layout detail breaks this lookup.
        ViewGroup frame = (ViewGroup) shown.findViewById(1);
        ImageView close = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        assertNotNull(close.getDrawable());
        close.performClick();
        assertTrue(shown.isFinishing());
        // A second instance checks that the back button also finishes the activity.
        DisplayBannerActivity again = Robolectric.buildActivity(DisplayBannerActivity.class, intent).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void bannerViewLoadsTheMarkupAndRefreshesWhileVisible() throws Exception {
        obderen.cacheBannerAd(activity, null, BannerAdSize.SIZE_320x50);
        drain();
        BannerAdResult banner = obderen.getBannerAd(activity, null, BannerAdSize.SIZE_320x50);
        assertFalse(banner.hasError());
        activity.setContentView(banner.getView());
        // willAppear followed by idling the main looper lets the banner load its markup into the
        // web view.
        banner.willAppear();
        shadowOf(Looper.getMainLooper()).idle();
        // The web view sits two ViewGroups deep in the banner's view, inside an ObderenAdView.
        ObderenWebView webView = ((ObderenAdView) ((ViewGroup) ((ViewGroup) banner.getView()).getChildAt(0)).getChildAt(0)).getWebView();
        ShadowWebView.LoadDataWithBaseURL first = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertTrue(first.data.contains("Block Drop"));

        // bannerAd is private, so reflection is used to reach its helper and drive the refresh by
        // hand.
        Field ad = BannerAdResult.class.getDeclaredField("bannerAd");
        ad.setAccessible(true);
        BannerAdHelper helper = ((BannerAd) ad.get(banner)).getBannerAdHelper();
        int requests = hits("/v2/getAds.jsp").size();
        // a device lays the web view out at the banner's size; Robolectric's WebView keeps no frame
        ReflectionHelpers.setField(webView, "mRight", 320);
        // With left and top still 0, these fields give the web view a 320 by 50 frame before the
        // refresh tick.
        ReflectionHelpers.setField(webView, "mBottom", 50);
        helper.refreshTask.run(); // the 30 s timer's tick
        drain();
        // The tick makes exactly one new getAds request and loads a new markup object.
        assertEquals(requests + 1, hits("/v2/getAds.jsp").size());
        assertNotSame(first, shadowOf(webView).getLastLoadDataWithBaseURL());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Block Drop"));
        banner.dismiss();
        // dismiss sets refreshTask to null, so no later tick can run.
        assertNull(helper.refreshTask);
    }

    @Test
    public void noAdShowsNoInterstitialAndABannerNotCachedArrivesInItsView() throws Exception {
        // Nothing is cached for 300x50, so this makes a request with adTypeId "4" and starts no
        // activity.
        obderen.displayInterstitial(activity, null, BannerAdSize.SIZE_300x50);
        drain();
        assertEquals("4", hits("/v2/getAds.jsp").get(0).get("adTypeId"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A size that was never cached still gives a banner without an error, and its markup
        // arrives after the drain below.
        BannerAdResult banner = obderen.getBannerAd(activity, null, BannerAdSize.SIZE_320x50);
        assertFalse(banner.hasError());
        drain();
        ObderenWebView webView = ((ObderenAdView) ((ViewGroup) ((ViewGroup) banner.getView()).getChildAt(0)).getChildAt(0)).getWebView();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Block Drop"));
    }

    @Test
    public void wallShowsAsPopupFullScreenOrEmbedded() throws Exception {
        obderen.cacheAppWall(activity);
        drain();
        assertEquals("42", hits("/wall").get(0).get("siteId"));
        // POPUP starts an activity whose page is loaded with the SDK's wall URL as its base.
        obderen.displayWall(activity, Obderen.WallDisplayType.POPUP);
        Intent popup = shadowOf(activity).getNextStartedActivity();
        DisplayAppWallActivity shown = Robolectric.buildActivity(DisplayAppWallActivity.class, popup).setup().get();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(shown.getAdView().getWebView()).getLastLoadDataWithBaseURL();
        assertEquals(obderen.getAppWallUrl(), page.baseUrl);
        assertTrue(page.data.contains("Sky Racer"));

        // Because each display fetches the next wall, the three modes show Sky Racer, Tile Match
        // and Block Drop in turn.
        drain(); // each display fetches the next wall
        obderen.displayWall(activity, Obderen.WallDisplayType.FULL_SCREEN);
        Intent full = shadowOf(activity).getNextStartedActivity();
        DisplayFullscreenAppWallActivity fullScreen = Robolectric.buildActivity(DisplayFullscreenAppWallActivity.class, full).setup().get();
        assertTrue(shadowOf(fullScreen.getAdView().getWebView()).getLastLoadDataWithBaseURL().data.contains("Tile Match"));

        drain();
        WallResult wall = obderen.getWall(activity);
        assertFalse(wall.hasError());
        assertTrue(shadowOf(((ObderenAdView) wall.getView()).getWebView()).getLastLoadDataWithBaseURL().data.contains("Block Drop"));
        // EMBEDDED starts no activity; the wall is shown only through the view returned by
        // getWall.
        obderen.displayWall(activity, Obderen.WallDisplayType.EMBEDDED);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearCacheEmptiesWallAndBannerCaches() throws Exception {
        obderen.cacheAppWall(activity);
        obderen.cacheBannerAd(activity, null, BannerAdSize.SIZE_320x50);
        drain();
        // After clearCache, a popup intent carries only the wall URL and no cached markup.
        obderen.clearCache();
        assertNull(BannerAdHelper.adCacheMgr.findCachedBanner(activity, null, BannerAdSize.SIZE_320x50, true));
        obderen.displayWall(activity, Obderen.WallDisplayType.POPUP);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertFalse(intent.hasExtra(DisplayAppWallBase.APP_WALL_MARKUP_CACHE_EXTRA));
        assertTrue(intent.getStringExtra(DisplayAppWallBase.APP_WALL_URL_EXTRA).startsWith(WALL));
    }

    @Test
    public void expiredWallCacheIsFetchedAgainAndNotShown() throws Exception {
        obderen.cacheAppWall(activity);
        drain();
        // Advances the main looper's clock by 31 minutes, past the point where the cached wall
        // counts as expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        obderen.displayWall(activity, Obderen.WallDisplayType.POPUP);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertFalse(intent.hasExtra(DisplayAppWallBase.APP_WALL_MARKUP_CACHE_EXTRA));
        assertTrue(intent.getStringExtra(DisplayAppWallBase.APP_WALL_URL_EXTRA).startsWith(WALL));
        drain();
        assertEquals(3, hits("/wall").size()); // the first, the refresh of the stale one, the next display's
    }

    @Test
    public void offlineNothingIsFetchedAndTheInterstitialCloses() throws Exception {
        // With no active network, the cache calls send nothing, and an interstitial started
        // without one finishes during setup.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        obderen.cacheBannerAd(activity, null, BannerAdSize.SIZE_320x50);
        obderen.cacheAppWall(activity);
        drain();
        assertTrue(ObderenServer.HITS.isEmpty());
        // The intent is built by hand because nothing was cached to display; the cast selects
        // putExtra's Parcelable overload.
        Intent intent = new Intent(activity, DisplayBannerActivity.class)
                .putExtra(DisplayBannerActivity.BANNER_INTERSTITIAL_SIZE_EXTRA, (Parcelable) BannerAdSize.SIZE_320x480);
        assertTrue(Robolectric.buildActivity(DisplayBannerActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void wallRequestsCarryTheGivenSiteAndTheWallsOwnParameters() throws Exception {
        // A wall for site 7 loads the base URL with 42 swapped for 7, and its request carries
        // siteId 7.
        WallResult wall = obderen.getWall(activity, 7, null);
        drain();
        assertTrue(shadowOf(((ObderenAdView) wall.getView()).getWebView()).getLastLoadedUrl().startsWith(WALL.replace("42", "7")));
        assertEquals("7", hits("/wall").get(0).get("siteId"));

        AppWall own = obderen.createAppWall(activity, new AdParameters("{\"gender\":\"f\"}", "{}"));
        // Setting back the parameters read from the wall must leave gender=f in the request.
        own.setAdParameters(own.getAdParameters());
        own.display(activity, Obderen.WallDisplayType.POPUP);
        String request = shadowOf(activity).getNextStartedActivity().getStringExtra(DisplayAppWallBase.APP_WALL_URL_EXTRA);
        assertTrue(request.startsWith(WALL)); // site 7's wall stays out of this site's cache
        assertTrue(request.contains("gender=f"));
    }

    @Test
    public void interstitialWiderThanItsSpaceScalesDown() throws Exception {
        BannerAdHelper.ScalingAdView view = new BannerAdHelper.ScalingAdView(activity, 300, 250);
        view.mForceExactWidth = false; // as for an interstitial
        // Measuring runs on a daemon thread joined for at most 10 s, so a measure pass that never
        // returns fails the test instead of hanging it.
        Thread measure = new Thread(() -> view.measure(View.MeasureSpec.makeMeasureSpec(243, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST)));
        measure.setDaemon(true);
        measure.start();
        measure.join(10000);
        assertFalse(measure.isAlive());
        // With at most 243 px available for a 300 px ad, the measured width must not exceed 243.
        assertTrue(view.getMeasuredWidth() <= 243);
    }

    @Test
    public void adLinksOpenBeforeTheFirstPageWithoutAHostAndAfterAMarketClick() {
        // Links in the ad view are passed to a second dsp web view, whose client starts activities
        // for market links and for landing pages it finishes loading.
        ObderenWebView view = new ObderenAdView(activity).getWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebView dsp = ((ObderenWebView.ObderenWebViewClient) client).getDspWebView();
        WebViewClient dspClient = shadowOf(dsp).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "http://ads.example/click?id=1")); // before the first page finished
        // A market link in the dsp view is overridden, and its activity is read last below.
        assertTrue(dspClient.shouldOverrideUrlLoading(dsp, "market://details?id=com.example.blockdrop"));
        dspClient.onPageFinished(dsp, "http://ads.example/click?id=1");
        client.onPageFinished(view, "http://ads.example/page");
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:ads@example.com"));
        assertEquals("mailto:ads@example.com", shadowOf(dsp).getLastLoadedUrl());
        // Another link goes to the dsp view; once that view finishes loading a landing page, an
        // activity is started for it.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://clicks.example/2"));
        dspClient.onPageFinished(dsp, "http://landing.example/");
        assertEquals("http://landing.example/", shadowOf(activity).getNextStartedActivity().getDataString()); // newest first
        // The market link overridden earlier was also started, and it is read second.
        assertEquals("market://details?id=com.example.blockdrop", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
