/*
 * Builds an in-app banner ad view, fills it with HTML markup and refreshes that markup on a timer.
 * getBannerAd creates a ScalingAdView inside a bordered container, then takes markup from the
 * constructor or from the shared static cache manager, or requests it through doRefreshCache. A
 * requested answer comes back through handleAdData(String) and is loaded into the same web view.
 * startBannerRefresh schedules a RefreshTask that posts refreshAdView to the UI thread every 30
 * seconds, as long as the activity lives and the web view is on screen. getBannerAd must run
 * before rotation or refresh work, because it is what sets adView and webView.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obderen.clientapi.ObderenClientImpl;
import com.obderen.clientapi.EmptyGetAdsException;
import com.obderen.clientapi.GetAdsConfig;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.BannerAdCacheTask;
import unnamed.AppWallConfigFactory;

/**
 * The <code>BannerAdHelper</code> class provides the logic behind the in-app banner ads.
 * Handles the life cycle of the banner ads (show/hide/refresh)
 *
 */
public class BannerAdHelper implements BannerAdCacheMgr.DataRequestDelegate {
	public final static String TAG = "obderen.BannerAdHelper";

    /**
     * Zero-by-zero layout params, shared by every instance through this static field.
     */
    public static ViewGroup.LayoutParams clearParams = new ViewGroup.LayoutParams(0, 0);

    /**
     * Request settings built once in the constructor from the ad's type id; setBannerAd does not
     * rebuild them.
     */
    protected GetAdsConfig getAdsConfig;
	protected ObderenClientImpl obderenClient;

	/** The global instance of the Obderen cache manager */
    public final static BannerAdCacheMgr adCacheMgr = new BannerAdCacheMgr();
 
	/** background task responsible for periodic refresh */
    RefreshTask refreshTask;
    /**
     * Both are set by getBannerAd, and webView is the adView's own web view; until then they are
     * null, which refreshAdView and RefreshTask check for.
     */
    ObderenAdView adView;
    ObderenWebView webView;
    private String bannerAdUrl;
    private BannerAdCacheTask bannerAdCache;

    /**
     * Non-null only when loadAdData took markup from the cache; doRefreshCache uses it to decide
     * whether to evict that size's entry first.
     */
    private BannerAdCacheMgr.Tuple<String, BannerAdSize> cachedBanner;
    private Timer refreshTimer;
    /**
     * Written by RefreshTask on the timer thread, from whether any of the web view is visible.
     */
    private boolean adVisible = false;
    /** Banner ad refresh rate in milliseconds */
    private final static long BANNER_REFRESH_RATE = 30000L;
    /**
     * Run on the UI thread via RefreshTask; it skips the request when getBannerAd has not built a
     * web view yet.
     */
    public Runnable refreshAdView = new Runnable() {
		
		@Override
		public void run() {
			if(webView != null){
				doRefreshCache();
			}
		}
	};
	private BannerAd bannerAd;
	/**
	 * Read by createContainerView to pick the border color, so it only affects containers built
	 * after it is set.
	 */
	private boolean cacheIndicator = false;
	private Context context;
	/**
	 * Ad HTML; null means getBannerAd must look in the cache or request it, and
	 * handleAdData(String) overwrites it when data arrives.
	 */
	String markup;
    public BannerAdHelper(Context context, BannerAd bannerAd, String markup) {
    	this.markup = markup;
        this.bannerAd = bannerAd;
    	this.context = context;
        obderenClient = new ObderenClientImpl();
        // bannerAd and its bannerAdSize must be non-null here, since both are dereferenced to
        // build the request settings.
        this.getAdsConfig = AppWallConfigFactory.buildGetAdsConfig(this.context, bannerAd, bannerAd.bannerAdSize.getAdTypeId());
    }

    /**
     * Starts or restarts the 30-second refresh cycle; popups never get one.
     */
    public void willAppear() {
        startBannerRefresh();
    }

    /**
     * Cancels the timer and task so no refresh fires while the banner is hidden.
     */
    public void didDisappear() {
        stopBannerRefresh();
    }

    public void willRotateToInterfaceOrientation(final int toInterfaceOrientation, final double duration) {
    		// Resetting the scale size to 0 makes ScalingAdView's onMeasure and onSizeChanged
    		// compute a fresh scale on the next layout pass instead of deferring to the parent
    		// class. adView must already exist, so getBannerAd has to run first.
    		adView.setScaleSize(0);
	    	// Posted to the web view's queue so the rotation handling runs on the UI thread after
	    	// the current pass.
	    	adView.getWebView().post(new Runnable() {
				
				@Override
				public void run() {
			    	adView.willRotateToInterfaceOrientation(toInterfaceOrientation, duration);
					
				}
			});
          
    }

    public void startBannerRefresh() {
        // Popups are never refreshed
        if (!bannerAd.isPopup()) {
            // Cancels any running timer first so repeated calls never leave two timers firing.
            stopBannerRefresh();
            // Start the refresh timer - runs every 30 seconds
            refreshTimer = new Timer();
            refreshTask = new RefreshTask(this);
            // First run after 30 s, then every 30 s, on the Timer's own background thread.
            refreshTimer.schedule(refreshTask, BANNER_REFRESH_RATE, BANNER_REFRESH_RATE);
        }
    }

    public void stopBannerRefresh() {
        // Cancelling both the task and its Timer ends the Timer's thread; nulling them lets
        // repeated calls and startBannerRefresh treat this helper as idle.
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }

	public BannerAdHelper(Context context, BannerAd banner) {
		this(context, banner, null);
	}
    
	public void setBannerAd(BannerAd bannerAd){
		this.bannerAd = bannerAd;
	}
    /**
     * Creates a bordered container so we have a visual boundary between the content canvas and our banners. The border
     * color can also indicate that we've retrieved the banner from the local cache.
     * 
     * @param context the context used to create the views
     * @param forceWidth true to make the inner layout fill the parent's width
     * @return the container view
     */
    private FrameLayout createContainerView(Context context, boolean forceWidth) {
        // Accent border when the cache indicator is on, black otherwise.
        int borderColor = cacheIndicator ? DrawingUtils.accentColor : Color.BLACK;

        FrameLayout fl = new FrameLayout(context);
        // Ids 1 and 2 are fixed, so every container built here reuses them.
        fl.setId(1);
        fl.setBackgroundColor(Color.TRANSPARENT);
        // Unclipped, so children may draw beyond the frame's bounds.
        fl.setClipChildren(false);
        fl.setClipToPadding(false);

        RelativeLayout innerLayout = new RelativeLayout(context);
        innerLayout.setId(2);
        innerLayout.setBackgroundDrawable(DrawingUtils.createBorderDrawable(borderColor));
        // One-pixel padding keeps the ad from covering the border drawable.
        innerLayout.setPadding(1, 1, 1, 1);
        
        // Popups stretch the bordered layout to the parent's width, while other banners wrap the
        // ad view; either way it is centered.
        FrameLayout.LayoutParams innerLayoutParams = new FrameLayout.LayoutParams(forceWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerLayoutParams.gravity = Gravity.CENTER;
        innerLayoutParams.setMargins(0, 0, 0, 0);

        fl.addView(innerLayout, innerLayoutParams);

        return fl;
    }

    /**
     * Builds the banner view and loads its markup.
     * 
     * @param bannerAdSize the banner ad size (aka adTypeId) to retrieve
     * @param cacheIndicatorEnabled
     * @return {@link BannerAdResult}
     */
	@SuppressLint("NewApi")
	public BannerAdResult getBannerAd(BannerAdSize bannerAdSize, boolean cacheIndicatorEnabled) {
        ObderenLogger.i(TAG, "Banner Size: " + bannerAdSize.getWidth() + " " + bannerAdSize.getHeight());
		// The result carries the container view even on failure, since the view is set before
		// loading.
		final BannerAdResult result = new BannerAdResult(this.bannerAd);
	    
		// Sized from the requested size, not from any cached size that loadAdData may switch
		// bannerAd to afterwards.
		adView = new ScalingAdView(context, bannerAdSize.getWidth(), bannerAdSize.getHeight());
        if (this.bannerAd.isPopup()) {
        	// Popups drop the forced exact width so onMeasure can follow the parent's measure
        	// spec.
        	adView.mForceExactWidth = false;
        }
        this.bannerAd.bannerAdView = (ScalingAdView)adView;
		webView = adView.getWebView();
        ViewGroup.LayoutParams wvLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        boolean forceWidth = this.bannerAd.isPopup();
        
        // Create the outer bordered container view
        FrameLayout fl = createContainerView(context, forceWidth);
        result.setView(fl);
        
        // Child 0 is the bordered RelativeLayout added by createContainerView.
        ViewGroup placeHolder = (ViewGroup) fl.getChildAt(0);
        placeHolder.addView(adView, wvLayoutParams);
		try {
			// Any exception, including EmptyGetAdsException, returns an error result with the
			// container already attached but no markup loaded.
			loadAdData();
			
		} catch (Exception e) {
			result.setError(true);
			result.setErrorText("No banner ad available.");
			return result;
		}
    	// Loads whatever markup is present now; when a request was started, the page is replaced
    	// once handleAdData(String) receives data.
    	handleAdData(webView, markup);
    	return result;
    }    

	private void loadAdData() throws EmptyGetAdsException {
        // Markup given to the constructor wins over both the cache and a network request.
        if (markup != null) {
        	ObderenLogger.v(TAG, "loadAdData(): Markup provided, no need to download");
        } else {
        	cachedBanner = getCachedBannerData();
            if (cachedBanner != null) {
            	// If we have a cached banner ad, go ahead and use it as it will result in a much faster load of the banner
                ObderenLogger.i(TAG, "Using cached banner with size: " + cachedBanner.y);
                // The cached entry may have a different size, so bannerAdSize is updated to match
                // the markup.
                this.bannerAd.bannerAdSize = cachedBanner.y;
                markup = cachedBanner.x;
                cacheIndicator = this.isCacheIndicatorEnabled();
            } else {
            	ObderenLogger.i(TAG, "Not using cached banner data!");
            	// No cached banner; request one, the markup arrives through handleAdData(String)
            	doRefreshCache();
            }
        }
    }
    
    
	@SuppressLint("SetJavaScriptEnabled")
	public void handleAdData(WebView webView, String markup) {
		if (webView == null) {
			ObderenLogger.e(TAG, "initBannerAdUI() needs a webview");
		} else {
	        // JavaScript must be on for the ad markup's scripts to run.
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	        webView.setPadding(0, 0, 0, 0);
	        ObderenLogger.d(TAG, "Banner Ad Markup: " + markup);
	        
	        // The markup is loaded as inline HTML with UTF-8 encoding, not parsed as a data URL.
	        webView.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
		}
	}
	

	public String getBannerAdUrl() {
		return bannerAdUrl;
	}

	public void setBannerAdUrl(String bannerAdUrl) {
		this.bannerAdUrl = bannerAdUrl;
	}

    /**
     * Looks up markup for this ad's parameters and size, passing false as the last argument; it
     * returns null on a cache miss.
     */
    private BannerAdCacheMgr.Tuple<String, BannerAdSize> getCachedBannerData() {
        BannerAdCacheMgr.Tuple<String, BannerAdSize> cacheData = null;
    	if (adCacheMgr != null) {
        	cacheData = adCacheMgr.findCachedBanner(context, this.bannerAd.getAdParameters(), this.bannerAd.bannerAdSize, false);
    	}
        return cacheData;
    }

    /**
     * Exceptions from the cache manager are logged at debug level and swallowed, so a failed
     * refresh does not touch the current web view.
     */
    public void doRefreshCache() {
        try {
            // Only remove the cached banner if we have a cached banner to remove
            if (cachedBanner != null) {
                adCacheMgr.removeCache(this.bannerAd.bannerAdSize);
            }
            // Passes this helper as the delegate; fetched markup arrives through
            // handleAdData(String).
            adCacheMgr.cacheBanner(context, this.bannerAd.getAdParameters(), this.bannerAd.bannerAdSize, this);
        } catch (Exception e) {
            ObderenLogger.d(TAG, "Exception refreshing cache: " + e.getMessage());
        }
    }

    public String downloadBannerMarkup() {
    	String result;
    	// Called on the main looper, it logs an error and returns an empty string rather than
    	// calling the client, so callers must use a background thread.
    	if (Looper.myLooper() == Looper.getMainLooper()) {
        	ObderenLogger.e(TAG, "Called downloadBannerMarkup() from main thread. This has to happen in a background thread.");
        	result = "";
        } else {         	
        	result = obderenClient.getBannerMarkup(getAdsConfig);
        }
    	
    	return result;
    }

    /**
     * @return true if the border should indicate a cached banner, false otherwise
     */
    public boolean isCacheIndicatorEnabled() {
        return cacheIndicator;
    }



	public BannerAdCacheTask getBannerAdCache() {
		return bannerAdCache;
	}

    /**
     * Sets the internal {@link BannerAdCacheTask}.
     * 
     * @param bannerAdCache
     *             the {@link BannerAdCacheTask} to use
     */
    public void setBannerAdCache(BannerAdCacheTask bannerAdCache) {
        this.bannerAdCache = bannerAdCache;
    }
    
    /**
    * The <code>ScalingAdView</code> class handles the scaling of banner ads. 
    *
    */
   static class ScalingAdView extends ObderenAdView {
	    /**
	     * Last layout bounds, recorded in onSizeChanged.
	     */
	    int left;
	    int right;
	    int top;
	    int bottom;
	    /**
	     * Native banner size in pixels; both are used as divisors in the scale ratios below.
	     */
	    public int bannerWidth = 0;
	    public int bannerHeight = 0;
	
	    /** The banner scale type */
	    DrawingUtils.ScaleType scaleType = DrawingUtils.ScaleType.NONE;
	    public ScalingAdView(Context context, int bannerWidth, int bannerHeight) {
		   super(context);
		   this.bannerWidth = bannerWidth;
		   this.bannerHeight = bannerHeight;
	    }
	    
	    /** {@inheritDoc} */
	    @Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        int width = MeasureSpec.getSize(widthMeasureSpec);
	        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	        int height = MeasureSpec.getSize(heightMeasureSpec);
	        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	        
	        // A zero height is derived from the width and the banner's aspect ratio; for example,
	        // width 640 for a 320x50 banner gives height 100.
	        if (height == 0) {
	        	// we're resizing to 'width' so we can figure out height (of course, it can be 0 if width is 0!)
	            height = (int)(width * ((float)bannerHeight / (float)bannerWidth));
	        }
	        // Once onSizeChanged has set a scale size, measuring defers to the parent class unless
	        // a Unity player is detected.
	        Double scale = Double.valueOf(0d);
	        boolean isUnity = isUnityPlayer();
	        // Only compute our own scale while no scale size has been set yet (or inside Unity)
	        if (getScaleSize() != 0 && !isUnity) {
	            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        } else {
	            ObderenLogger.d(TAG, String.format("onMeasure() MeasureSpec width=%d (%s) height=%d (%s)",
	                    width, MeasureSpec.toString(widthMeasureSpec),
	                    height, MeasureSpec.toString(heightMeasureSpec)));
	            // Set to 'true' if our width will be exact
	            boolean exactWidth = mForceExactWidth || (widthMode == MeasureSpec.EXACTLY);
	            boolean exactHeight = mForceExactHeight || (heightMode == MeasureSpec.EXACTLY);
	
	            Double newWidth;
	            Double newHeight;
	
	            // Compute the scale ourselves if we don't have an EXACT width and/or height
	            if (!exactWidth && !exactHeight) {
	                // Unbounded case
	                scaleType = DrawingUtils.computeScaleType(bannerWidth, bannerHeight, width, height);
	                // Scale follows the axis chosen by computeScaleType, or is 1.0 for NONE.
	                switch (scaleType) {
	                    case WIDTH:
	                        scale = Double.valueOf(width) / Double.valueOf(bannerWidth);
	                        break;
	                    case HEIGHT:
	                        scale = Double.valueOf(height) / Double.valueOf(bannerHeight);
	                        break;
	                    case NONE:
	                        scale = Double.valueOf(1.0);
	                        break;
	                    default:
	                        throw new UnsupportedOperationException("Unsupported scaleType: " + scaleType);
	                }
	                // Floors to two decimals, then steps down by 0.10 until both sides fit. For
	                // example, 320x50 into 500x60 with WIDTH: 1.5625 becomes 1.56 (499x78), then
	                // about 1.46, 1.36, 1.26 and 1.16 (about 371x58).
	                scale = Math.floor(scale * 100.0) / 100.0;
	                newWidth = (scale * bannerWidth);
	                newHeight = (scale * bannerHeight);
	                while ((newWidth > width || newHeight > height)) {
	                    scale -= 0.10;
	                    newWidth = (scale * bannerWidth);
	                    newHeight = (scale * bannerHeight);
	                }
	                // Floored again to two decimals after the repeated subtraction.
	                scale = Math.floor(scale * 100) / 100.00;
	                newWidth = (scale * bannerWidth);
	                newHeight = (scale * bannerHeight);
	            } else {
	                // Bounded case.
	                if (exactWidth && exactHeight) {
	                    // With both axes exact, the smaller ratio keeps the whole banner inside.
	                    Double scaleWidth = Double.valueOf(width) / Double.valueOf(bannerWidth);
	                    Double scaleHeight = Double.valueOf(height) / Double.valueOf(bannerHeight);
	
	                    scale = Math.min(scaleWidth, scaleHeight);
	                } else if (exactWidth) {
	                    scale = Double.valueOf(width) / Double.valueOf(bannerWidth);
	                } else {
	                    scale = Double.valueOf(height) / Double.valueOf(bannerHeight);
	                }
	
	                // Bias rendering's slightly larger always
	                scale = Math.ceil(scale * 100.0) / 100.0;
	                // The ceiling to two decimals rounds up. For example, an exact width of 400
	                // for a 300x50 banner turns 1.333 into 1.34, giving 402x67.
	                newHeight = (bannerHeight * scale);
	                newWidth = (bannerWidth * scale);
	            }
	
	            // Forces the parent class to use exactly the computed size; intValue truncates any
	            // fraction.
	            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth.intValue(), MeasureSpec.EXACTLY);
	            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight.intValue(), MeasureSpec.EXACTLY);
	            
	            getWebView().setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	            // The web view's fixed size is kept in step with the measured ad.
	            getWebView().fixedWidth = newWidth.intValue();
	            getWebView().fixedHeight = newHeight.intValue();
	            getWebView().getSettings().setLoadWithOverviewMode(true);
	            
	            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
	            ObderenLogger.d(TAG, String.format("onMeasure() New Width=%d New Height=%d",
	                    getMeasuredWidth(), getMeasuredHeight()));
	        }
	    }
	
	    /** {@inheritDoc} */
	    @Override
		protected void onSizeChanged(int w, int h, int ow, int oh) {
	        Double scale = Double.valueOf(0d);
	
	        this.left = getLeft();
	        this.right = getRight();
	        this.top = getTop();
	        this.bottom = getBottom();
	
	        ObderenLogger.v(TAG, "onSizeChanged, scaleSize is " + getScaleSize() + " size is " + w + "x" + h);
	        boolean isUnity = isUnityPlayer();
	
	        // Sets the WebView scale only while no scale size exists yet, or inside Unity.
	        // Otherwise, and also when w is 0, the parent's onSizeChanged is not called.
	        if (getScaleSize() == 0 || isUnity) {
	            if (w != 0) {
	            	// A zero height only forwards the size change, without touching the scale.
	            	if (h == 0) {
	            		ObderenLogger.d(TAG, "onSizeChanged() height of 0 supplied");
	                    super.onSizeChanged(w, h, ow, oh);
	            	} else {

		                // Uses the scaleType chosen in onMeasure; NONE, which bounded measurements
		                // leave untouched, takes the smaller of the two ratios.
		                switch (scaleType) {
		                    case WIDTH:
		                        scale = w / Double.valueOf(bannerWidth);
		                        break;
		                    case HEIGHT:
		                        scale = h / Double.valueOf(bannerHeight);
		                        break;
		                    case NONE:
		                        Double scaleWidth = Double.valueOf(w) / Double.valueOf(bannerWidth);
		                        Double scaleHeight = Double.valueOf(h) / Double.valueOf(bannerHeight);
		                        scale = Math.min(scaleWidth, scaleHeight);
		                        break;
		                    default:
		                        throw new UnsupportedOperationException("Unsupported scaleType: " + scaleType);
		                }
		                ObderenLogger.d(TAG, String.format("onSizeChanged() Current w/h: %d/%d  Old w/h: %d/%d  Setting WebView scale size: %d", w, h, ow, oh, scale.intValue()));
		                
		                // Converted to a whole percent; for example, w 480 for a 320-wide banner
		                // with WIDTH gives 1.5 and then 150. The initial scale is set one percent
		                // above that.
		                int newScale = (int)Math.floor(scale * 100.0);
	                    ObderenLogger.d(TAG, "Set initial scale: " + newScale);
		                getWebView().setInitialScale(newScale + 1);
		                getWebView().getSettings().setLoadWithOverviewMode(true);
		                getWebView().fixedWidth = w;
		                getWebView().fixedHeight = h;
		                // A non-zero scale size makes later onMeasure and onSizeChanged calls
		                // defer to the parent class, outside Unity, until
		                // willRotateToInterfaceOrientation resets it.
		                setScaleSize(newScale);
		                super.onSizeChanged(w, h, ow, oh);
	            	}
	            }
	        }
	    }
	
	    /**
	     * Detects Unity by walking root, child 0, child 1, child 0 and checking whether that
	     * view's class name contains UnityPlayer. Any failed cast or null child throws, is caught
	     * and yields false.
	     */
	    private boolean isUnityPlayer() {
	    	boolean result = false;
	    	
	    	// hack to see if we're in a Unity 3D app
	        try {
	        	ViewGroup view = (ViewGroup)((ViewGroup)((ViewGroup)((ViewGroup)this.getRootView()).getChildAt(0)).getChildAt(1)).getChildAt(0);
	        	if (view.getClass().getName().contains("UnityPlayer")) {
	        		result = true;
	        	}
	        } catch (Exception e) {
	        	// not the expected view hierarchy, so not Unity
	        }
	        
	       return result;
	    }
   }
   
    /**
     * The <code>RefreshTask</code> class provides support for refreshing the banner ad.
     *
     */
    class RefreshTask extends TimerTask {
        /**
         * Reused on each run to receive the web view's visible area.
         */
        Rect visibleRect = new Rect();
        BannerAdHelper owner;
        public RefreshTask(BannerAdHelper owner) {
            this.owner = owner;
        }

        /** {@inheritDoc} */
        @Override
        public void run() {
        	// Runs on the Timer thread once per period.
        	Activity activity = null;

        	if (Activity.class.isInstance(context)) {
        		activity = (Activity)context;
        	}
        	// A context that is not an Activity, or an Activity that is finishing, ends the
        	// refresh cycle; only startBannerRefresh restarts it.
        	if (context == null || activity == null || activity.isFinishing()) {
        		this.cancel();
        		stopBannerRefresh();
        		return;
        	}
            // getLocalVisibleRect returns false when none of the web view shows, so off-screen
            // banners are not refreshed.
            if (webView != null && webView.getLocalVisibleRect(visibleRect)) {
            	adVisible = true;
            } else {
            	adVisible = false;
            }

            if (adVisible) {
                // The refresh request is posted to the UI thread through the Activity.
                activity.runOnUiThread(refreshAdView);
            }
        }
   }

	@Override
	public void handleAdData(String adData) {
		this.markup = adData;
        handleAdData(this.webView, adData);
	}

	/**
	 * RefreshTask reads context on each run, so a new context applies from the next tick.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
