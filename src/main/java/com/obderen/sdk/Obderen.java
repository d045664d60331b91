/*
 * Process-wide entry point of the SDK. It reads server URLs once, holds the site id and a shared
 * wall cache, and turns public calls into configured AppWall, BannerAd and helper objects.
 * Interstitial and banner calls first require a positive site id, then go to the static
 * BannerAdHelper cache manager or a DisplayInterstitialTask. Usage tracking is initialized once on
 * a background thread before user data is sent, while open events go straight through trackEvent
 * and are deduplicated within two seconds.
 */
package com.obderen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.obderen.clientapi.ObderenHttpApiParameters;
import com.obderen.clientapi.UserTrackingProvider;
import com.obderen.clientapi.UserTrackingProviderImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;

import unnamed.AppWallCache;
import unnamed.AppWallHelper;
import unnamed.DisplayInterstitialTask;
import unnamed.NetworkUtils;

/**
 * Process-wide singleton obtained through getObderen. The config file is read only once, when the
 * instance is first built.
 */
public class Obderen {
	/**
	 * Built lazily by getObderen and assigned only while null, so the first call's context and
	 * config stay for the life of the process.
	 */
	private static Obderen instance;

	private boolean trackOpens = true;
	/**
	 * Time of the last tracked open in milliseconds; starting at zero means the first open is
	 * always sent, because the current time is far more than 2000 ms past the epoch.
	 */
	private long lastOpenTime = 0;

	private static final String DEFAULT_INSTALL_TRACKING_URL = "https://ads.example/";
	private static final String DEFAULT_APPWALL_URL = "https://discoverapps.example/";
	private static final String DEFAULT_AD_SERVER_URL = "https://ads.example/";

	
	private static final String DEFAULT_USER_DATA_URL = "https://sdkdata.example/v2/user/data";
	private static final String DEFAULT_EVENT_URL = "https://sdkdata.example/v2/user/event";

    private UsageTrackingParameterBuilder paramBuilder = new UsageTrackingParameterBuilder();

	/**
	 * One cache shared by every wall made for this instance's own site id; clearCache empties it.
	 */
	private final AppWallCache wallCache = new AppWallCache();
	/**
	 * Handed to wall helpers and interstitial tasks, and stays false unless
	 * setCacheIndicatorEnabled is called from inside this package.
	 */
	private boolean cacheIndicatorEnabled = false;
	private boolean hardwareAcceleratedWall = true;
	private boolean usageTrackingInitialized = false;
	private Context context;
	
	private String appWallUrl;
	private String adServerUrl;
    private String userDataUrl;
    private String eventUrl;

    private String installTrackingUrl;
	
    /**
     * Zero until onCreate or setSiteId sets it; cache and interstitial calls throw
     * IllegalStateException while it is not positive.
     */
    private int siteId;

	/**
	 * Each URL comes from ObderenConfig.properties, and a missing or blank entry falls back to its
	 * default. Any exception, including a missing resource (getResource gives null), resets all
	 * five URLs to defaults, even ones already read.
	 */
	private Obderen(Context context) {
		if (context == null) {
			ObderenLogger.w("obderen.sdk", "Loaded Obderen without context. This is not preferred.");
		}
		this.context = context;
		
		URL obderenSettings = Obderen.class.getResource("/com/obderen/config/ObderenConfig.properties");
		
        Properties props = new Properties();
        InputStream propsStream = null;
        try {
            propsStream = obderenSettings.openStream();
            props.load(propsStream);
            appWallUrl = props.getProperty("appwall.url");
            // Blank means empty after trimming, so a value of only spaces also gets the default,
            // while a non-blank value is kept untrimmed.
            if(appWallUrl == null || appWallUrl.trim().equals("")) {
            	appWallUrl = DEFAULT_APPWALL_URL;
            }
            adServerUrl = props.getProperty("adserver.url");
            if(adServerUrl == null || adServerUrl.trim().equals("")) {
            	adServerUrl = DEFAULT_AD_SERVER_URL;
            }
            userDataUrl = props.getProperty("sdk.data.user.data.url");
            if(userDataUrl == null || userDataUrl.trim().equals("")) {
                userDataUrl = DEFAULT_USER_DATA_URL;
            }
            eventUrl = props.getProperty("sdk.data.user.event.url");
            if(eventUrl == null || eventUrl.trim().equals("")) {
                eventUrl = DEFAULT_EVENT_URL;
            }
            installTrackingUrl = props.getProperty("install.tracking.url");
            if(installTrackingUrl == null || installTrackingUrl.trim().equals("")) {
                installTrackingUrl = DEFAULT_INSTALL_TRACKING_URL;
            }
        } catch (Exception e) {
            ObderenLogger.e("obderen.sdk", "Property initialization error: " + e.getMessage());
            ObderenLogger.i("obderen.sdk", "Using default production servers for Obderen configuration");
            appWallUrl = DEFAULT_APPWALL_URL;
            adServerUrl = DEFAULT_AD_SERVER_URL;
            installTrackingUrl = DEFAULT_INSTALL_TRACKING_URL;
            userDataUrl = DEFAULT_USER_DATA_URL;
            eventUrl = DEFAULT_EVENT_URL;
        } finally {
            // Runs whether loading succeeded or failed; a failure to close is only logged.
            if (propsStream != null)
                try {
                    propsStream.close();
                } catch (IOException e) {
                    ObderenLogger.w("obderen.sdk", "Unable to close properties stream. " + e.getMessage());
                }
        }
	}
	
    /**
     * Order matters: getWallDisplayType maps positions to these constants by ordinal.
     */
    public enum WallDisplayType {
        POPUP,
        FULL_SCREEN,
        EMBEDDED
    }

    public enum BannerAdDisplayType {
        POPUP,
        FULL_SCREEN,
        EMBEDDED
    }

	public Context getContext() {
		return context;
	}

	/**
	 * Maps an index by declaration order: 0 gives POPUP, 1 FULL_SCREEN, 2 EMBEDDED, and 3 or more
	 * falls back to POPUP. Callers must pass a non-negative position.
	 */
	public static WallDisplayType getWallDisplayType(int position) {
		WallDisplayType result = WallDisplayType.POPUP;
		if (position < WallDisplayType.values().length) {
			result = WallDisplayType.values()[position];
		}
		return result;
	}

	/**
	 * Synchronized on the class so two first calls can't build two instances. Only the first
	 * call's context is used and later arguments are ignored; that first call also starts a
	 * background thread that initializes usage tracking with its context.
	 */
	public synchronized static Obderen getObderen(final Context context) {

		if (instance == null) {
			instance = new Obderen(context);
	         Runnable r = new Runnable() {
	             @Override
	             public void run() {
	                 instance.initUsageTracking(context);
	             }
	         };
	         new Thread(r).start();
		}

		return instance;
	}
	
	/**
	 * Only a positive siteId replaces the stored one, so 0 or a negative value keeps whatever was
	 * set before.
	 */
	public void onCreate(Activity activity, int siteId) {
		if (siteId > 0) {
			this.siteId = siteId;
		}
	}

	public void cacheInterstitial(Context context,
			InterstitialSize... interstitialSize) {
	    
	    cacheInterstitial(context, null, interstitialSize);
	    
	}
	
	/**
	 * Each size goes through the single-size overload, so an unset site id throws on the first
	 * size before any is cached.
	 */
	public void cacheInterstitial(Context context,
			AdParameters adParameters,
			InterstitialSize... interstitialSize) {
	    
	    for (InterstitialSize is : interstitialSize) {
	        cacheInterstitial(context, adParameters, is);
	    }
	    
	}
	
    public void cacheInterstitial(
            Context context, 
            AdParameters adParameters, 
            EnumSet<InterstitialSize> interstitialSizes) {
        for(final InterstitialSize is : interstitialSizes) {
            cacheInterstitial(context, adParameters, is);
        }
    }

    public void cacheInterstitial(
            Context context, 
            EnumSet<InterstitialSize> interstitialSizes) {
    	cacheInterstitial(context, null, interstitialSizes);
    }
    
    /**
     * Caches each banner size in EnumSet declaration order through the single-size overload, which
     * does the site id and network checks.
     */
    public void cacheBannerAd(
    		Context context,
    		AdParameters adParameters,
    		EnumSet<BannerAdSize> bannerAdSizes) {
    	for(BannerAdSize bannerAdSize: bannerAdSizes) {
    		cacheBannerAd(context, adParameters, bannerAdSize);
    	}
    }
    
    public void cacheInterstitial(Context context, InterstitialSize interstitialSize) {
        cacheInterstitial(context, null, interstitialSize);
    }
    
    /**
     * Picks the BannerAdSize with the same ordinal as the interstitial size, so the two enums must
     * keep matching order. The site id check comes before the network check, so a missing site id
     * throws even when offline.
     */
    @Deprecated
    public void cacheInterstitial(
            Context context, 
            AdParameters adParameters,
            InterstitialSize interstitialSize) 
        throws IllegalStateException {

        // Make sure that siteId is greater than zero
        if (siteId <= 0) {
            throw new IllegalStateException("siteId must have a value greater than 0 before displayWall can be used");
        }
        
		// Only cache when a network connection is available
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ObderenLogger.d("obderen.sdk", "No internet connection to cache an interstitial");
		} else {
			BannerAdHelper.adCacheMgr.cacheBanner(context, adParameters, BannerAdSize.values()[interstitialSize.ordinal()], null);
		}
    }
    
    /**
     * Throws before any network check when siteId is not positive; offline it only logs, and
     * otherwise hands the size to the static BannerAdHelper cache manager.
     */
    public void cacheBannerAd(
    		Context context, 
    		AdParameters adParameters,
    		BannerAdSize bannerAdSize) 
    	throws IllegalStateException {

    	// Make sure that siteId is greater than zero
    	if (siteId <= 0) {
            throw new IllegalStateException("siteId must have a value greater than 0 before cacheBannerAd can be used");
        }

    	// Only cache when a network connection is available
    	if (!NetworkUtils.isNetworkAvailable(context)) {
    		ObderenLogger.d("obderen.sdk", "No internet connection to cache a banner ad");
    	} else {
    		BannerAdHelper.adCacheMgr.cacheBanner(context, adParameters, bannerAdSize, null);
    	}
    }

	/**
	 * Empties both the wall cache held here and the static banner cache manager that the
	 * interstitial and banner cache calls fill.
	 */
	public void clearCache() {

		wallCache.clear();
		BannerAdHelper.adCacheMgr.clearAll();

		ObderenLogger.i("obderen.sdk", "AppWall and interstitial cache cleared");

	}
    
    @Deprecated
    public void displayInterstitial(Context context, InterstitialSize interstitialSize) {
        displayInterstitial(context, null, interstitialSize);
    }
    
    /**
     * The site id check runs after the ad and its parameters are built and is the only failure
     * that reaches the caller; anything thrown while building or starting the task is caught and
     * logged.
     */
    @Deprecated
    public void displayInterstitial(Context context, AdParameters adParameters, InterstitialSize interstitialSize) 
            throws IllegalStateException  {
        
        ObderenLogger.d("obderen.sdk", "Request to display interstitial w/size: " + interstitialSize);
        BannerAd interstitialAd = new BannerAd(true);
        if (adParameters != null) {
            interstitialAd.setAdParameters(adParameters);
        }
        
        // Make sure that siteId is greater than zero
        if (siteId <= 0) {
            throw new IllegalStateException("siteId must have a value greater than 0 before displayWall can be used");
        }

        try {
            // Same ordinal mapping as cacheInterstitial; if it threw here, the catch below would
            // log it instead of passing it on.
            interstitialAd.bannerAdSize = BannerAdSize.values()[interstitialSize.ordinal()];
            DisplayInterstitialTask task = new DisplayInterstitialTask(context, interstitialAd);
            task.setCacheManager(BannerAdHelper.adCacheMgr);
            task.setCacheIndicatorEnabled(cacheIndicatorEnabled);
            task.setInterstitialSize(BannerAdSize.values()[interstitialSize.ordinal()]);
            task.execute();
        } catch (Exception e) {
            // Trap any exceptions.  Other than possibly crashing (not desirable), no reason to propagate any issues up to the client app
            ObderenLogger.e("obderen.sdk", "Exception occured when displaying interstitial: " + e.getMessage());
        }
    
    }
    
    /**
     * Same flow as the older overload but with the banner size given directly, so no ordinal
     * mapping is needed; the size is set on the ad before the site id check.
     */
    public void displayInterstitial(Context context, AdParameters adParameters, BannerAdSize bannerAdSize) 
            throws IllegalStateException  {
        ObderenLogger.d("obderen.sdk", "Request to display interstitial w/size: " + bannerAdSize);
        BannerAd interstitialAd = new BannerAd(true);

        interstitialAd.bannerAdSize = bannerAdSize;
        if (adParameters != null)
        	interstitialAd.setAdParameters(adParameters);

        // Make sure that siteId is greater than zero
        if (siteId <= 0) {
            throw new IllegalStateException("siteId must have a value greater than 0 before displayInterstitial can be used");
        }

        try {
        	DisplayInterstitialTask task = new DisplayInterstitialTask(context, interstitialAd);
        	task.setCacheManager(BannerAdHelper.adCacheMgr);
        	task.setCacheIndicatorEnabled(cacheIndicatorEnabled);
        	task.setInterstitialSize(bannerAdSize);
        	task.execute();
        } catch (Exception e) {
        	// Trap any exceptions.  Other than possibly crashing (not desirable), no reason to propagate any issues up to the client app
        	ObderenLogger.e("obderen.sdk", "Exception occured when displaying interstitial: " + e.getMessage());
        }
    	
    
    }
    
    public void cacheAppWall(Context context) 
            throws IllegalStateException {
        
        cacheAppWall(context, null /* AdParameters */);
        
    }
    
    /**
     * A null adParameters leaves the wall with empty maps, since setAdParameters(null) clears
     * them. A second helper, separate from the one AppWall's constructor made, gets the site id
     * and shared wallCache and does the caching.
     */
    public void cacheAppWall(Context context, AdParameters adParameters)
           throws IllegalStateException {
        
        AppWall appWall = new AppWall();
        appWall.setAdParameters(adParameters);
        AppWallHelper awHelper = new AppWallHelper(appWall);
        awHelper.setSiteId(siteId);
        awHelper.setAppWallCache(wallCache);

        awHelper.cacheWall(context);
        
    }
    
    /**
     * Unlike the interstitial paths, this makes no site id check and returns the helper's result
     * directly; the BannerAd and its helper are linked both ways before the request.
     */
    public BannerAdResult getBannerAd(
    		Activity context, 
    		AdParameters adParameters,
    		BannerAdSize bannerAdSize)
    				throws IllegalStateException {

    	BannerAd bannerAd = new BannerAd(false);
    	bannerAd.bannerAdSize = bannerAdSize;
    	bannerAd.setAdParameters(adParameters);
    	BannerAdHelper bannerAdHelper = new BannerAdHelper(context, bannerAd);
    	bannerAd.setBannerAdHelper(bannerAdHelper);
    	
    	setCacheIndicatorEnabled(cacheIndicatorEnabled);

    	BannerAdResult bannerAdResult = bannerAdHelper.getBannerAd(bannerAdSize, cacheIndicatorEnabled);
    	
    	return bannerAdResult;
    }
    
    public void displayWall(Context context, 
            WallDisplayType wallDisplayType)
        throws IllegalStateException {
        displayWall(context, null, wallDisplayType);
    }

    /**
     * Builds a fully configured wall through createAppWall and shows it at once, so both overloads
     * share the same helper settings.
     */
    public void displayWall(Context context,
           AdParameters adParameters,
           WallDisplayType wallDisplayType)
        throws IllegalStateException {
        
        AppWall appWall = createAppWall(context, adParameters);
        appWall.display(context, wallDisplayType);

    }
    /**
     * Configures the helper the AppWall constructor created, not a new one, so AppWall.display and
     * its rotation handling see these settings: site id, configured base URL, shared cache, and
     * the current cache-indicator and hardware-acceleration flags.
     */
    public AppWall createAppWall(Context context, AdParameters adParameters) {
        AppWall appWall = new AppWall();
        appWall.setAdParameters(adParameters);
        AppWallHelper awHelper;

        awHelper = appWall.appWallHelper;
        awHelper.setSiteId(siteId);

        awHelper.setBaseUrl(appWallUrl);
        awHelper.setAppWallCache(wallCache);
        awHelper.setCacheIndicatorEnabled(cacheIndicatorEnabled);
        awHelper.setHardwareAccelerated(hardwareAcceleratedWall);
        return appWall;
    }
    
    public synchronized WallResult getWall(Activity activity) {
    	return getWall(activity, null);
    }
    
    public synchronized WallResult getWall(Activity activity, AdParameters parameters) {
    	return getWall(activity, siteId, parameters);
    }
    
    /**
     * Synchronized with the other getWall overloads. The siteId argument may differ from the
     * stored one, and only the cache choice below compares them; no cache-indicator flag is set on
     * this helper.
     */
    public synchronized WallResult getWall(Activity activity, int siteId, AdParameters parameters) {

		AppWall appWall = new AppWall();
		appWall.setAdParameters(parameters);
		AppWallHelper awHelper = appWall.appWallHelper;
		awHelper.setBaseUrl(appWallUrl);
		awHelper.setSiteId(siteId);
        // Another site's wall keeps out of the shared cache of this site's walls.
        awHelper.setAppWallCache(siteId == this.siteId ? wallCache : new AppWallCache());
		awHelper.setHardwareAccelerated(isHardwareAcceleratedWall());

		WallResult wallResult = awHelper.createWallView(activity);
		
		return wallResult;
		
	}
    
    /**
     * Drops opens within 2000 ms of the last tracked one: after a tracked open at 10000 ms, one at
     * 11500 is ignored and one at 12000 is sent. lastOpenTime moves only when an event is sent, so
     * ignored opens don't extend the window.
     */
    private void trackOpenEvent() {
 		if (shouldTrackOpens()) {
			long now = System.currentTimeMillis();
			if (now - lastOpenTime < 2000) {
				ObderenLogger.v("obderen.sdk", "Previous open event tracked recently, ignoring new event.");
			} else {
				lastOpenTime = now;
				trackEvent("open");
			}
		}
    }
    
    
    /**
     * On the first call with a context, first_launch is committed as false before first_open is
     * tracked, so the flag flips even when open tracking is off; the open event then follows in
     * the same call. Without a context the first-launch check is skipped.
     */
    public void startSession() {
    	
    	// Check for first launch
    	if(getContext() != null) {
    		SharedPreferences mPreferences = getContext().getSharedPreferences("obderen_prefs",Context.MODE_PRIVATE);
    		boolean isFirstLaunch = mPreferences.getBoolean("first_launch", true);
    		if(isFirstLaunch == true) {
    			SharedPreferences.Editor editor = mPreferences.edit();
				editor.putBoolean("first_launch",false);
				editor.commit();
				
				trackFirstOpen();
    		}
    	}
    	
    	trackOpenEvent();
    }
    
    private void trackFirstOpen() {
    	
		if (shouldTrackOpens()) {
			trackEvent("first_open");
		}
    }
    
    public void endSession() {
    }
    
    /**
     * The work runs only after runWithUsageTracking has initialized usage tracking, and then on
     * the main thread. Each property of ud is added as its own name/value pair after the base
     * parameters; an empty collection sends nothing, and any exception is logged, not thrown.
     */
    public void sendUserData(final Context ctx, final UserData ud) {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    ObderenHttpApiParameters parameters = paramBuilder.buildObderenHttpApiParameters(ctx);
                    UserTrackingProvider provider = new UserTrackingProviderImpl();
                    
                    // Iterate over the UserData collection and send each property/value pair
                    // to the server
                    Map<String, String> udMap = ud.getPropertyMap();
                    if (udMap.size() > 0) {
                        for(Map.Entry<String, String> entry : udMap.entrySet())    {
                            ObderenLogger.d("obderen.sdk", String.format("Including UserData property %s.  Value = %s", entry.getKey(), entry.getValue()));
                            parameters.addNameValuePair(entry.getKey(), entry.getValue());
                        }
                        
                        ObderenLogger.i("obderen.sdk", "Sending UserData collection to Obderen");
                        provider.sendUserData(userDataUrl, parameters);
                        
                    } else {
                        // Report a non-fatal error indicating that there are no values in the UserData collection
                        ObderenLogger.w("obderen.sdk", "UserData collection is empty and will not be sent to Obderen");
                    }
                } catch (Exception e) {
                    // Just log a non-fatal exception in the event its something like not having the correct permission
                    // don't want to crash the app
                    ObderenLogger.e("obderen.sdk", "Error when sending user data to Obderen " + e.getMessage());
                }
                
            }
            
        };
        
        runWithUsageTracking(ctx, runnable);
        
    }
    
    // Wrapper method to first initialize the Obderen usage engine prior to running the wrapped task.  (The runnable task is actually
    // just a call to one of the wrapped methods to perform a function, such as start session, send user data, etc.)
    private void runWithUsageTracking(final Context context, final Runnable runnable) {
        Runnable r = new Runnable() {
                     
            @Override
            public void run() {
                try {
                    initUsageTracking(context);
                    Handler mainHandler = new Handler(context.getMainLooper());
                    mainHandler.post(runnable);
                } catch (Exception e) {
                    ObderenLogger.d("obderen.sdk", e.getMessage());
                }
                
            }
        };
        new Thread(r).start();
    }
    
    /**
     * Synchronized so that the thread started in getObderen and those from runWithUsageTracking
     * initialize only once. The flag is set only after init succeeds. An IllegalAccessException
     * leaves it false so a later call retries; other exceptions propagate to the caller.
     */
    private synchronized void initUsageTracking(Context ctx)
    {
        
        ObderenLogger.i("obderen.sdk", "initUsageTracking starting in thread: " + Thread.currentThread().getName());
        
        if (!usageTrackingInitialized) {
            try {
                UsageTrackingParameterBuilder.init(ctx);
                usageTrackingInitialized = true;
            } catch (IllegalAccessException e) {
                // left uninitialized; retried on the next call
            }
        }
    }
    
	public int getSiteId() {
		return siteId;
	}

	/**
	 * Unlike onCreate, accepts any value, including 0 or negative, which makes later cache and
	 * interstitial calls throw.
	 */
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
	
	public boolean isHardwareAcceleratedWall() {
		return hardwareAcceleratedWall;
	}
    
    /**
     * Calls the provider directly from the calling thread, not through runWithUsageTracking, and
     * returns its response string. A null event is sent as an empty value, and siteID is the
     * decimal site id, 0 if never set.
     */
    public String trackEvent(String event) {
        UserTrackingProviderImpl provider = new UserTrackingProviderImpl();
        ObderenHttpApiParameters parameters = paramBuilder.buildObderenHttpApiParameters(getContext());
        parameters.addNameValuePair("event", event == null ? "" : event);
        parameters.addNameValuePair("siteID", "" + getSiteId());
        String result = provider.sendEventData(eventUrl, parameters);
        return result;
    }

	public void setHardwareAcceleratedWall(boolean hardwareAcceleratedWall) {
		this.hardwareAcceleratedWall = hardwareAcceleratedWall;
	}
	
	public String getAppWallUrl() {
		return appWallUrl;
	}
	
	public String getAdServerUrl() {
		return adServerUrl;
	}
	
	/**
	 * Package-private, so only code in this package can turn on the cache indicator passed to
	 * walls and interstitials.
	 */
	void setCacheIndicatorEnabled(boolean isEnabled) {
		this.cacheIndicatorEnabled = isEnabled;
	}
	
	String getInstallTrackingUrl() {
	    return this.installTrackingUrl;
    }

	public boolean shouldTrackOpens() {
		return trackOpens;
	}

	public void setShouldTrackOpens(boolean trackOpens) {
		this.trackOpens = trackOpens;
	}

}
