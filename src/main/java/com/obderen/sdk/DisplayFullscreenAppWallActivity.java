/*
 * Shows the app wall full screen on top of the shared base activity. onCreate runs oneTimeSetup,
 * which lets the base read the intent and then builds a frame (id 1) holding a bordered
 * RelativeLayout (id 2) and a top-right close button. initUI then finds id 2 and places the ad
 * view in it. The base calls initUI again after a configuration change and uses
 * getWebViewPlaceholder to find the container.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressLint("SetJavaScriptEnabled")
public class DisplayFullscreenAppWallActivity extends DisplayAppWallBase
{
	// === member fields ===
	private int borderColor;
		
	// === View components ===
	protected RelativeLayout webViewPlaceholder;
	
	@SuppressLint("InlinedApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		oneTimeSetup();
		
		initUI();
	}
	
	@Override
	protected void oneTimeSetup() 
	{
		super.oneTimeSetup();
		
		// This must run before setContentView below, because Android rejects window features
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		
		boolean cacheIndicatorEnabled = intent.getBooleanExtra(APP_WALL_CACHE_INDICATOR_ENABLED, false);
		
		// With the cache-indicator extra set, the border uses the accent colour; otherwise it is
		// black.
		borderColor = cacheIndicatorEnabled ? DrawingUtils.accentColor : Color.BLACK;
		
		// Load the close button resources
		Bitmap bm = DrawingUtils.loadCloseButton(this);
	
		FrameLayout fl = new FrameLayout(this);
		fl.setId(1);
		fl.setBackgroundColor(Color.TRANSPARENT);
		
		
		// Layout for the border
		RelativeLayout borderLayout = new RelativeLayout(this);
		// This id is the one initUI looks up as the placeholder.
		borderLayout.setId(2);
		borderLayout.setBackgroundDrawable(DrawingUtils.createBorderDrawable(borderColor));
		// The 2 px border stroke is centred on the edge, so about 1 px falls inside it. The 1 px
		// padding keeps the ad clear of the stroke.
		borderLayout.setPadding(1, 1, 1, 1);
		
		
		FrameLayout.LayoutParams borderLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		borderLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		borderLayoutParams.setMargins(0, 0, 0, 0);
		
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
		// Unlike the banner activity, the button sits 5 px inside the top-right corner instead of
		// overlapping it.
		cBLayoutParams.setMargins(0, 5, 5, 0);
		
		setContentView(fl);
		fl.addView(borderLayout, borderLayoutParams);
		fl.addView(cb, cBLayoutParams);
	}
		
	@Override
	protected void initUI() 
	{
		webViewPlaceholder = (RelativeLayout) findViewById(2);
		RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		wvLayoutParams.setMargins(0, 0, 0, 0);
		
		if (getAdView().getParent() == null) {
			webViewPlaceholder.addView(getAdView(), wvLayoutParams);
		} else {
			// If we're reattaching (e.g. rotation), we need to manually reset
			// the layoutParams as the view gets destroyed
			getAdView().setLayoutParams(wvLayoutParams);
		}
	}
	
	@Override
	protected ViewGroup getWebViewPlaceholder() 
	{
		return webViewPlaceholder;
	}
}
