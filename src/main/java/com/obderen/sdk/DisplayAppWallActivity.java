/*
 * Shows the app wall's ad view as a dimmed popup with a close button overlapping its top-right
 * area. onCreate applies a panel theme, then oneTimeSetup builds the frame, the bordered ad view
 * and the close button. initUI then makes sure the ad view is attached with wrap-content layout
 * params. The border turns the accent color when the launching intent enables the cache indicator.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
*The <code>DisplayAppWallActivity</code> class is a simple popup activity that's responsible for displaying our app wall.
*/
@SuppressLint("SetJavaScriptEnabled")
public class DisplayAppWallActivity extends DisplayAppWallBase {
	private int borderColor;

	/**
	 * Set only when initUI finds the ad view without a parent; getWebViewPlaceholder returns null
	 * otherwise.
	 */
	protected RelativeLayout webViewPlaceholder;
	
	/** {@inheritDoc} */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it is in place before the window's views
		// are created.
		this.setTheme(android.R.style.Theme_Panel);
		super.onCreate(savedInstanceState);
		oneTimeSetup();
		initUI();
	}

	/** {@inheritDoc} */
	@Override
	protected void oneTimeSetup() {
		super.oneTimeSetup();
		// A missing extra counts as false, which gives a black border.
		borderColor = getIntent().getBooleanExtra(APP_WALL_CACHE_INDICATOR_ENABLED, false) ? DrawingUtils.accentColor : Color.BLACK;
	
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind to 62.5 percent, together with FLAG_DIM_BEHIND below.
        lp.dimAmount = 0.625f;
	    getWindow().setAttributes(lp);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
		// Bitmap for our close button
	    Bitmap bm = DrawingUtils.loadCloseButton(this);
		int bmW, bmH;
		// A missing bitmap gives zero sizes, so no padding or offset is reserved for the button.
		bmW = bm != null ? bm.getWidth() : 0;
		bmH = bm != null ? bm.getHeight() : 0;

		// layer 0 consists of a FrameLayout which overlays our canvas buffer and adjust our
		// margins as needed.
		FrameLayout fl = new FrameLayout(this);
		fl.setId(1);
		fl.setBackgroundColor(Color.TRANSPARENT);
		fl.setClipChildren(false);
		fl.setClipToPadding(false);
		// Padding by the button's size on every side leaves room for the button to hang outside
		// the content, and disabled clipping lets it draw there.
		fl.setPadding(bmW, bmH, bmW, bmH);
		
		ObderenAdView adView = getAdView();
		adView.setId(2);
		adView.setBackgroundColor(Color.WHITE);
		adView.setBackgroundDrawable(DrawingUtils.createBorderDrawable(borderColor));
		adView.setPadding(1, 1, 1, 1);
		FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adViewLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		adViewLayoutParams.setMargins(0, 0, 0, 0);
		
		ImageView closeButton = new ImageView(this);
		closeButton.setImageBitmap(bm);
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing only finishes this activity.
				finish();
			}
		});
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		closeButtonLayoutParams.gravity = Gravity.RIGHT;
		// Negative margins of half the bitmap pull the button up and right; for example, a 40x40
		// bitmap moves 20 pixels into the 40-pixel padding.
		closeButtonLayoutParams.setMargins(0, -bmH / 2, -bmW / 2, 0);

		setContentView(fl);
		// Adding the close button after the ad view makes it draw on top.
		fl.addView(adView, adViewLayoutParams);
		fl.addView(closeButton, closeButtonLayoutParams);
	}

	/** {@inheritDoc} */
	@Override
	protected void initUI() {

		// Now, add our ad view to the placeholder layout
		if (getAdView().getParent() == null) {
			// Reached only when the ad view has no parent yet; looks up the view with id 2 as the
			// placeholder.
			this.webViewPlaceholder =(RelativeLayout) findViewById(2);
			getAdView().setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			wvLayoutParams.setMargins(0, 0, 0, 0);
			this.webViewPlaceholder.addView(getAdView(), wvLayoutParams);
		} else {
			// When the ad view is already attached, as after oneTimeSetup, only its layout params
			// are reset to wrap content.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
			getAdView().setLayoutParams(layoutParams);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected ViewGroup getWebViewPlaceholder() {
		return this.webViewPlaceholder;
	}
}
