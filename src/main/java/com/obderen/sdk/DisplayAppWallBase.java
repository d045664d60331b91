/*
 * Shows an app wall in a WebView, loaded either from cached HTML markup or from a request URL. A
 * subclass's onCreate calls oneTimeSetup, which reads the launch intent, validates it in
 * initialize and stores baseUrl plus exactly one content source. The subclass's initUI then calls
 * getAdView, which creates the ad view once and starts the load. The webView field is set only by
 * getAdView, so isLoading, the state save and restore hooks and onConfigurationChanged depend on
 * that call having run.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import unnamed.NetworkUtils;

public abstract class DisplayAppWallBase extends Activity
{
	// === static data ===
	protected final static String TAG = "obderen.DispAppWallBase";
	
	// === extras ===
	public static final String APP_WALL_URL_EXTRA;
	public static final String APP_WALL_BASE_URL_EXTRA;
	public static final String APP_WALL_MARKUP_CACHE_EXTRA;
	public static final String APP_WALL_CACHE_INDICATOR_ENABLED;
	public static final String APP_WALL_ENABLE_HW_ACCEL_EXTRA;
	/**
	 * Keys for the launch intent's extras. oneTimeSetup reads all of them except the
	 * cache-indicator key, which the fullscreen subclass reads.
	 */
	static
	{
		APP_WALL_URL_EXTRA = "com.obderen.sdk.APP_WALL_URL_EXTRA";
		APP_WALL_BASE_URL_EXTRA = "com.obderen.sdk.APP_WALL_BASE_URL_EXTRA";
		APP_WALL_MARKUP_CACHE_EXTRA = "com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA";
		APP_WALL_CACHE_INDICATOR_ENABLED = "com.obderen.sdk.APP_WALL_CACHE_INDICATOR_ENABLED";
		APP_WALL_ENABLE_HW_ACCEL_EXTRA = "com.obderen.sdk.APP_WALL_ENABLE_HW_ACCEL_EXTRA";
	}
	
	// === member fields ===
	/**
	 * Base URL (required). Used as the base URL for loadDataWithBaseURL in the WebView.
	 */
	private String baseUrl;
	/**
	 * After initialize, exactly one of landingPageCache and requestUrl is non-null, and getAdView
	 * uses that to choose which loadWebView overload to call.
	 */
	private String landingPageCache;
	private String requestUrl;
	private ObderenAdView adView;
	private ObderenWebView webView;
	
	DisplayAppWallBase()
	{
	}
	
	private void checkInternetConnection()
	{
		// finish() only asks for the activity to close and does not stop the caller, so initialize
		// still stores its fields after this returns.
		if (!NetworkUtils.isConnected(this)) 
		{
			ObderenLogger.i(TAG, "No internet connection for AppWall display ... finishing()");
			finish();
		}
	}
	
	/**
	 * Reads the landing page cache or request URL and the base URL from the intent and optionally enables
	 * hardware acceleration.
	 * Calls {@code finish()} if there is no Internet connectivity; throws {@link IllegalStateException} if the
	 * base URL is missing, or if neither or both of landing page cache and request URL are supplied.
	 */
	protected void oneTimeSetup()
	{
		// If there is a markup cache entry, use it for initial loading
		Intent intent = getIntent();
		// Whether the markup extra is present decides the mode, and the URL extra is then ignored.
		// So initialize can never see both sources from here; it throws only when the chosen extra
		// yields null.
		if (intent.hasExtra(APP_WALL_MARKUP_CACHE_EXTRA))
			initialize(intent.getStringExtra(APP_WALL_BASE_URL_EXTRA), intent.getStringExtra(APP_WALL_MARKUP_CACHE_EXTRA), null);
		else
			initialize(intent.getStringExtra(APP_WALL_BASE_URL_EXTRA), null, intent.getStringExtra(APP_WALL_URL_EXTRA));

		// Hardware acceleration is on by default when the extra is absent.
		boolean hwAccelEnabled = intent.getBooleanExtra(APP_WALL_ENABLE_HW_ACCEL_EXTRA, true);
		if (hwAccelEnabled)
			enableHardwareAccel(this.getWindow());
	}
	
	@SuppressLint("InlinedApi")
	public static void enableHardwareAccel(Window window)
	{
		// FLAG_HARDWARE_ACCELERATED exists from API 11; on older devices the window is left
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			ObderenLogger.i(TAG, "Use hardware acceleration has been enabled for AppWall window");
		}
	}
		
	private void initialize(String baseUrl, String landingPageCache, String requestUrl)
	{
		// All three checks run before checkInternetConnection, so a malformed intent throws even
		// when the device is offline.
		if (baseUrl == null)
			throw new IllegalStateException("Base URL must be supplied to init()");
		if (landingPageCache != null && requestUrl != null)
			throw new IllegalStateException("Either landing page cache or request URL should be supplied, but not both");
		if (landingPageCache == null && requestUrl == null)
			throw new IllegalStateException("Landing page cache or request URL must be supplied");
		
		checkInternetConnection();
		
		this.baseUrl = baseUrl;
		this.landingPageCache = landingPageCache;
		this.requestUrl = requestUrl;
	}
	
	public ObderenAdView getAdView()
	{
		// The first call builds the view and starts loading. Later calls, such as the repeated
		// calls in a subclass's initUI, return the same instance without reloading.
		if (null != adView) return adView;
		adView = createAdView();
		webView = adView.getWebView();
		if (null != landingPageCache) loadWebView(this.webView, landingPageCache, baseUrl);
		else loadWebView(this.webView, requestUrl);
		return adView;
	}
	
	/**
	 * This method can be used for loading an ObderenAdView using 1) a landing page cache, or 2) a full/final URL
	 */
	public static void loadWebView(WebView webView, String landingPageCache, String baseUrl)
	{
		ObderenLogger.i(TAG, "Loading AppWall using cached markup");
		// The base URL lets relative links in the cached markup resolve as if the page came from
		// that address; no history URL is recorded.
		webView.loadDataWithBaseURL(baseUrl, landingPageCache, "text/html", "utf-8", null);
	}
	
	public static void loadWebView(WebView webView, String requestUrl)
	{
		ObderenLogger.i(TAG, "Loading AppWall using request URL: " + requestUrl);
		webView.loadUrl(requestUrl);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private ObderenAdView createAdView()
	{
		adView = new AppWallView(this, baseUrl);
		
		// Update window parameter to signal we want to cover the whole screen
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
		return adView;
	}
	
	protected abstract void initUI();
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Android calls this only for changes the activity declares it handles. The null checks
		// cover a change that arrives before getAdView or the subclass layout exist. initUI then
		// runs again to place the ad view in the current placeholder.
		if (null != webView && null != getWebViewPlaceholder())
			getWebViewPlaceholder().removeView(webView);
		ObderenLogger.d(TAG, "Reconfiguring .... ");
		super.onConfigurationChanged(newConfig);
	
		ObderenLogger.d(TAG, "Configuration Change");
		initUI();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		ObderenLogger.d("com.obderen.sdk", "Saving WebView state");
		// Requires getAdView to have run so that webView is non-null. onRestoreInstanceState reads
		// the navigation state back from the same bundle.
		webView.saveState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		ObderenLogger.d("com.obderen.sdk", "Restoring WebView state");
		webView.restoreState(savedInstanceState);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
	
	public boolean isLoading()
	{
		// Returns false until getAdView has created the WebView.
		return null == webView ? false : webView.isLoading();
	}
	
	public String getBaseUrl()
	{
		return baseUrl;
	}
	
	protected abstract ViewGroup getWebViewPlaceholder();
	
	public static class AppWallView extends ObderenAdView 
	{
		@SuppressLint("SetJavaScriptEnabled") 
		public AppWallView(Context context, String baseUrl)
		{
			super(context);
			
			ObderenWebView wv = getWebView();
			// The web view keeps its own copy of the base URL.
			wv.baseUrl = baseUrl;
			// HTTP caching is off, JavaScript is on and render priority is high for the app wall
			// content. Scrollbars are drawn over the content rather than inset.
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			
			setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}
	}
}
