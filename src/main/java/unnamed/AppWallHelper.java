/*
 * Builds and shows the AppWall, preferring markup cached by an earlier call and then starting a
 * fresh background fetch so the next display can use it. createWallView returns an embeddable
 * view, while displayWall starts a popup or full-screen activity; both read the cache once and
 * then call cacheWall. The cache, site id, base URL and hardware-acceleration flag are shared
 * state set through setters. The site id must be positive before any fetch or display.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obderen.clientapi.AppWallConfig;
import com.obderen.clientapi.ObderenClientImpl;
import com.obderen.sdk.AppWall;
import com.obderen.sdk.Obderen;
import com.obderen.sdk.ObderenAdView;
import com.obderen.sdk.ObderenLogger;
import com.obderen.sdk.ObderenWebView;
import com.obderen.sdk.DisplayAppWallActivity;
import com.obderen.sdk.DisplayAppWallBase;
import com.obderen.sdk.DisplayFullscreenAppWallActivity;
import com.obderen.sdk.WallResult;

public class AppWallHelper {
    private boolean hardwareAccelerated;
    private String baseUrl;
    /**
     * Must be set before any display or caching, because every path reads or configures it without
     * a null check.
     */
    private AppWallCache appWallCache;
    /**
     * Stays zero until set; requestMarkup and displayWall reject values of zero or less.
     */
    private int siteId;
    private boolean cacheIndicatorEnabled = false;
    /**
     * Supplies the ad parameters for each AppWallConfig; when it is null, the config gets no ad
     * parameters.
     */
    private AppWall appWall;

    AppWallHelper(){}

    public AppWallHelper(AppWall appWall){

        this.appWall=appWall;
    }

    @SuppressLint("NewApi")
	public WallResult createWallView(Activity activity) {
        WallResult result;

        try {
            ObderenAdView appWallView = new DisplayAppWallBase.AppWallView(activity, getBaseUrl());
            ObderenWebView appWallWebView = appWallView.getWebView();

            // Window-level acceleration is turned on only when requested, on API 11 or later, and
            // only if the web view is not already accelerated.
            if (isHardwareAccelerated() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && appWallWebView.isHardwareAccelerated() == false) {
                DisplayAppWallBase.enableHardwareAccel(activity.getWindow());
            }

            // Reading the cache also empties it, so each cached markup is shown at most once.
            String cacheData = getCachedMarkup();
            if (cacheData != null) {
                DisplayAppWallBase.loadWebView(appWallWebView, cacheData, getBaseUrl());

                // Clear the cache so next time a fresh one is fetched
                appWallCache.clearMarkup();
            } else {
                ObderenClientImpl client = new ObderenClientImpl();
                // With no cached markup, the web view loads the request URL directly, for this
                // helper's site id.
                AppWallConfig config = AppWallConfigFactory.buildAppWallConfig(activity, this.appWall);
                config.setSiteId(siteId);
                String appWallRequest = client.getAppWallRequestString(config);
                DisplayAppWallBase.loadWebView(appWallWebView, appWallRequest);
            }

            // Fetch fresh markup into the cache for the next display.
            cacheWall(activity);

            result = new WallResult(appWallView, false, null);
        } catch (Exception ex) {
            ObderenLogger.e("obderen.AppWallHelper", "Could not load AppWall view: " + ex.getMessage());
            // On any failure the result carries no view, an error flag and the exception message
            // instead of throwing.
            result = new WallResult(null, true, ex.getMessage());
        }

        return result;
    }

    public void displayWall(Context context, Obderen.WallDisplayType displayType) throws IllegalStateException {

        // The check runs before anything is shown, so a missing site id reaches the caller as an
        // exception; later failures are only logged.
        if (siteId <= 0) {
            throw new IllegalStateException("siteId must have a value greater than 0 before displayWall can be used");
        }

        try {
            String cacheData = getCachedMarkup();

            // A null cacheData makes the activity load the request URL instead of cached markup.
            startWallActivity(context, displayType, cacheData);

            // Next time this method is called, the markup served should be cached by then.
            cacheWall(context);
        } catch (Exception ex) {
            ObderenLogger.e("obderen.AppWallHelper", "Exception displaying AppWall: " + ex);
        }
    }

    public void cacheWall(Context context) throws IllegalStateException {
        // When offline, the method only logs and returns, leaving the cache as it is.
        if (!NetworkUtils.isConnected(context)) {
            ObderenLogger.i("obderen.AppWallHelper", "No internet connection to cache the AppWall");
        } else {
            AppWallConfig config = AppWallConfigFactory.buildAppWallConfig(context, this.appWall);
            config.setSiteId(siteId);
            // Storing the config and this helper in the cache lets its refreshMarkup repeat this
            // same request later.
            appWallCache.setConfig(config);
            appWallCache.setAppWallHelper(this);
            requestMarkup(config);
        }
    }

    public void requestMarkup(AppWallConfig config) throws IllegalStateException {

        // This check also guards refreshes started from AppWallCache, which call this method
        // directly.
        if (siteId <= 0) {
            throw new IllegalStateException("siteId must have a value greater than 0 before AppWall requeset can be created");
        }

        // The fetch runs as an AsyncTask that writes its result into appWallCache, and this method
        // returns before the fetch completes.
        AppWallCacheTask async = new AppWallCacheTask(appWallCache, config);
        async.execute();
    }

    private String getCachedMarkup() {
        String data = null;
        boolean clearCache = false;
        try {
            // A CacheExpiredException skips the assignment, so data stays null and the expired
            // entry is left in place.
            data = appWallCache.getMarkup();
            if (data != null) {
                clearCache = true;
            } else {
                clearCache = false;
            }
        } catch (CacheExpiredException ex) {
            // Cache expired, ignore cache
            ObderenLogger.w("obderen.AppWallHelper", "AppWall cache has expired and will not be used during display");
        } finally {
            // Clearing happens only after a successful read, so a later read does not see the same
            // markup again.
            if (clearCache) {
                appWallCache.clearMarkup();
            }
        }

        return data;
    }

    private void startWallActivity(Context context, Obderen.WallDisplayType displayType, String cacheData) {
        Intent intent;

        switch (displayType) {
            case POPUP:
                ObderenLogger.i("obderen.AppWallHelper", "Using Popup display type for AppWall");
                intent = new Intent(context, DisplayAppWallActivity.class);
                break;

            case FULL_SCREEN:
                ObderenLogger.i("obderen.AppWallHelper", "Using Fullscreen display type for AppWall");
                intent = new Intent(context, DisplayFullscreenAppWallActivity.class);
                break;

            default:
                // Only POPUP and FULL_SCREEN are handled; any other type throws, and displayWall
                // catches and logs it.
                throw new UnsupportedOperationException("Unsupported Display Type: " + displayType.toString());
        }

        // The flag is needed because the context may not be an Activity, such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(DisplayAppWallBase.APP_WALL_ENABLE_HW_ACCEL_EXTRA, isHardwareAccelerated());
        intent.putExtra(DisplayAppWallBase.APP_WALL_BASE_URL_EXTRA, getBaseUrl());

        if (cacheData != null) {
            intent.putExtra(DisplayAppWallBase.APP_WALL_MARKUP_CACHE_EXTRA, cacheData);
            // The cache-indicator flag is sent only with cached markup; the URL path carries no
            // such extra.
            intent.putExtra(DisplayAppWallBase.APP_WALL_CACHE_INDICATOR_ENABLED, isCacheIndicatorEnabled());
        } else {
            ObderenClientImpl client = new ObderenClientImpl();
            // Uses the factory config unchanged, so its site id comes from the Obderen instance
            // rather than from this helper.
            String appWallRequest = client.getAppWallRequestString(AppWallConfigFactory.buildAppWallConfig(context, this.appWall));
            intent.putExtra(DisplayAppWallBase.APP_WALL_URL_EXTRA, appWallRequest);
        }

        context.startActivity(intent);
    }

    public boolean isHardwareAccelerated() {
        return this.hardwareAccelerated;
    }

    public void setHardwareAccelerated(boolean hardwareAcceleratedWall) {
        this.hardwareAccelerated = hardwareAcceleratedWall;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public void setBaseUrl(String appWallUrl) {
        this.baseUrl = appWallUrl;
    }

    public void setAppWallCache(AppWallCache appWallCache) {
        this.appWallCache = appWallCache;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public boolean isCacheIndicatorEnabled() {
        return cacheIndicatorEnabled;
    }

    public void setCacheIndicatorEnabled(boolean cacheIndicatorEnabled) {
        this.cacheIndicatorEnabled = cacheIndicatorEnabled;
    }

    /**
     * Does nothing; orientation changes have no effect on this helper.
     */
    public void onOrientationChanged(int orientation, double duration) {

    }
}
