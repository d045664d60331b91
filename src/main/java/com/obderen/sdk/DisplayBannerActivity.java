/*
 * Shows a banner ad in a panel-themed window over a dimmed background. onCreate finishes at once
 * when offline; otherwise it prefers cached markup over fresh markup from the intent, dims the
 * window and calls displayBanner. displayBanner gets the ad's view from a BannerAdHelper that is
 * created on the first call and reused afterwards. It then adds a close button, sets that view as
 * the content and lets initUI attach the helper's WebView to the RelativeLayout with id 2. A
 * configuration change detaches the WebView and runs displayBanner again.
 */
package com.obderen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.NetworkUtils;

public class DisplayBannerActivity extends Activity {
	
	public static final String BANNER_MARKUP_EXTRA;
	public static final String BANNER_MARKUP_CACHED_EXTRA;
	public static final String BANNER_INTERSTITIAL_SIZE_EXTRA;
	public static final String BANNER_CACHE_INDICATOR_ENABLED;
	
	static
	{
		BANNER_MARKUP_EXTRA = "com.obderen.sdk.BANNER_MARKUP_EXTRA";
		BANNER_MARKUP_CACHED_EXTRA = "com.obderen.sdk.BANNER_MARKUP_CACHED_EXTRA";
		BANNER_INTERSTITIAL_SIZE_EXTRA = "com.obderen.sdk.BANNER_INTERSTITIAL_SIZE_EXTRA";
		BANNER_CACHE_INDICATOR_ENABLED = "com.obderen.sdk.BANNER_CACHE_INDICATOR_ENABLED";
	}
	
	// data 
	BannerAd bannerAd;
	BannerAdHelper bannerAdHelper;
	BannerAdResult bannerAdResult;
	String markup;
	String cachedMarkup;
	String markupToLoad;
	boolean cacheIndicatorEnabled;
	
	// UI elements
	protected ObderenAdView adView;
	protected WebView webView;
	protected RelativeLayout webViewPlaceholder;
	private int width;
	private int height;
	
	BannerAdSize adSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is applied before super.onCreate so the window is created with the panel
		// style.
		this.setTheme(android.R.style.Theme_Panel);
		
		super.onCreate(savedInstanceState);
		
		if (!NetworkUtils.isConnected(this)) 
		{
			ObderenLogger.i("obderen.DisplayBannerAct","No internet connection for Banner display ... finishing()");
			finish();
			// Returning here keeps all of the setup below from running on a finishing activity.
			return;
		}

		// If there is a markup cache entry, use it for initial loading
		Intent intent = getIntent();
		cachedMarkup = intent.getStringExtra(BANNER_MARKUP_CACHED_EXTRA);
		markup = intent.getStringExtra(BANNER_MARKUP_EXTRA);
		adSize = intent.getParcelableExtra(BANNER_INTERSTITIAL_SIZE_EXTRA);
		// Cached markup wins when it is present; otherwise the fresh markup is used, which may
		// itself be null.
		markupToLoad = markup;
		
		if (null != cachedMarkup) 
		{
			markupToLoad = cachedMarkup;
			ObderenLogger.i("obderen.DisplayBannerAct", "Loading interstitial using cached markup");
		}
		
		// Dim the window behind and display the Banner
		dimWindow();
		displayBanner();
	}
		
	protected void displayBanner()
	{	
		bannerAd = new BannerAd(true);
		bannerAd.bannerAdSize = adSize;
		cacheIndicatorEnabled = getIntent().getBooleanExtra(BANNER_CACHE_INDICATOR_ENABLED, false);
		// The launch intent must carry BANNER_INTERSTITIAL_SIZE_EXTRA, since the width and height
		// are read from it here.
		width = bannerAd.bannerAdSize.getWidth();		
		height = bannerAd.bannerAdSize.getHeight();
		
		// The helper and the ad view it holds are created once. A rotation therefore reuses the
		// loaded WebView instead of loading markupToLoad again.
		if (null == bannerAdHelper) 
		{
			bannerAdHelper = new BannerAdHelper(this, bannerAd, markupToLoad);	
		}
		
		bannerAd.setBannerAdHelper(bannerAdHelper);
		
		bannerAdResult = bannerAdHelper.getBannerAd(bannerAd.bannerAdSize,  cacheIndicatorEnabled);
		
		bannerAd.willAppear();
		
		// Banner resource
		FrameLayout fl = (FrameLayout)bannerAdResult.getView();		
		
		// This method adds the close button
		addCloseButton(fl);
				
		// Set this as the view.
		setContentView(fl);
		
		// Initialize the WebView and display the ad cache or open the landing page
		initUI();
	}
	
	protected void addCloseButton(FrameLayout fl)
	{
		// Add a close button
		if (fl == null) {
			ObderenLogger.w("obderen.DisplayBannerAct", "Couldn't add close button. No view provided.");
			return;
		}
		
		// Load the close button resources
		Bitmap bm = DrawingUtils.loadCloseButton(this);
				
		// Without a bitmap both sizes are 0, so no padding or offset is applied and the button is
		// an empty image.
		int bmW = bm != null ? bm.getWidth() : 0;
		int bmH = bm != null ? bm.getHeight() : 0;
		
		// Pad the frame by half the button size so the button can overlap its corner
		fl.setPadding(bmW/2, bmH/2, bmW/2, bmH/2);

		// Create an imageview for the close (cancel) button
		ImageView cb = new ImageView(this);

		// The close button graphic is stored and loaded from the resources
		cb.setImageBitmap(bm);
		cb.setPadding(0, 0, 0, 0);
		cb.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});

		// Add the close button to the frame
		FrameLayout.LayoutParams cBLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		cBLayoutParams.gravity = Gravity.RIGHT;
		// Negative margins undo the frame padding for the button only. Example: a 40 x 40 bitmap
		// gives 20 px padding on every side and margins of -20 at the top and right. The button
		// then sits at the frame's top-right edge with its inner half over the content's corner.
		cBLayoutParams.setMargins(0, -(bmH/2), -(bmW/2), 0);
		fl.addView(cb, cBLayoutParams);
	}
	
	protected void dimWindow()
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// dimAmount runs from 0 (no dimming) to 1 (fully dark) and only takes effect together with
		// FLAG_DIM_BEHIND.
		lp.dimAmount=0.625f;
		getWindow().setAttributes(lp); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (null != webView) 
			webViewPlaceholder.removeView(webView);
		ObderenLogger.i("obderen.DisplayBannerAct", "Reconfiguring .... ");
		super.onConfigurationChanged(newConfig);
		
		if (null!=bannerAdResult) 
			bannerAdResult.willRotateToInterfaceOrientation(0, 0.0);
		
		ObderenLogger.i("obderen.DisplayBannerAct", "Configuration Change");
		
		displayBanner();
	}
	
	/*
	 * Attaches the ad's WebView to the placeholder layout
	 */
	public void initUI() 
	{
		// Expects the content view set by displayBanner to contain a RelativeLayout with id 2.
		webViewPlaceholder = (RelativeLayout) findViewById(2);
		RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		wvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		wvLayoutParams.setMargins(0, 0, 0, 0);
		
		// The WebView is taken from the helper's ad view only once. The parent check prevents
		// adding it twice when it was not detached.
		if (this.webView == null) {
			adView = bannerAdHelper.adView;
			webView = adView.getWebView();
		}
		if (this.webView.getParent() == null) {
			webViewPlaceholder.addView(webView, wvLayoutParams);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		ObderenLogger.i("obderen.DisplayBannerAct", "Saving WebView state");
		// Requires displayBanner to have run so that webView is set. onRestoreInstanceState reads
		// the state back from the same bundle.
		webView.saveState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		ObderenLogger.i("obderen.DisplayBannerAct", "Restoring WebView state");
		webView.restoreState(savedInstanceState);
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
	}

}
