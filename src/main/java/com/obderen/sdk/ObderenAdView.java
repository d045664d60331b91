/*
 * Every constructor funnels into init, which builds the web view through the overridable
 * createWebView and the spinner overlay, then adds both with the overlay hidden. showProgress and
 * hideProgress toggle the overlay, and onMeasure keeps it sized to the web view's fixed
 * dimensions.
 */
package com.obderen.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Wraps an ObderenWebView with a translucent spinner overlay that can be shown over it while content
 * loads.
 */
public class ObderenAdView extends RelativeLayout {

	private LinearLayout progressContainer;
	
	protected Context mContext;

	protected ObderenWebView mObderenWebView;

	public boolean mForceExactWidth = true;
	public boolean mForceExactHeight = false;

	private int scaleSize = 0;
	
	public int getScaleSize() {
		return scaleSize;
	}

	public void setScaleSize(int scaleSize) {
		this.scaleSize = scaleSize;
	}

	public ObderenAdView(Context context) {
		super(context);
		init(context);
	}

	public ObderenAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ObderenAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void showProgress() {
		progressContainer.setVisibility(View.VISIBLE);
	}
	
	public void hideProgress() {
		progressContainer.setVisibility(View.GONE);
	}
	
	public ObderenWebView getWebView() {
		return mObderenWebView;
	}
	
	/**
	 * Protected so subclasses can supply another web view; init calls it before attaching, so an
	 * override must set mObderenWebView.
	 */
	protected void createWebView() {
		mObderenWebView = new ObderenWebView(mContext, this);
	}

	public void init(Context context) {
		mContext = context;
		
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
    	
        // The progress overlay starts with no size; onMeasure matches it to the web view
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);    
    	progressLayoutParams.width = 0;
    	progressLayoutParams.height = 0;
    	
        progressContainer = new LinearLayout(mContext);        
        // Alpha 192 of 255 makes the overlay about 75 percent opaque black over the ad.
        progressContainer.setBackgroundColor(Color.argb(192, 0, 0, 0));
        progressContainer.setGravity(Gravity.CENTER);
        ProgressBar spinner = new ProgressBar(mContext);
        spinner.setIndeterminate(true);
        
        LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final int size = 50;
        spinnerLayoutParams.width = size;
        spinnerLayoutParams.height = size;
        spinnerLayoutParams.gravity = Gravity.CENTER;
        spinner.setLayoutParams(spinnerLayoutParams);
        progressContainer.addView(spinner);
        
		createWebView();
		mObderenWebView.setAdViewContainer(this);
		// Must run after the container exists; the overlay starts GONE until showProgress is
		// called.
		hideProgress();
		
		addView(mObderenWebView, wvLayoutParams);
		// Added after the web view, so RelativeLayout draws the overlay on top of it.
		addView(progressContainer, progressLayoutParams);
	}
	
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // Before the parent measures, the overlay takes the web view's fixed width and height, so
        // when shown it covers exactly the web view; the null check covers measurement before init
        // has built the overlay.
        if (progressContainer != null) {
            progressContainer.getLayoutParams().height = mObderenWebView.fixedHeight;
            progressContainer.getLayoutParams().width = mObderenWebView.fixedWidth;
        }
    
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	public void willRotateToInterfaceOrientation(int toInterfaceOrientation, double duration) {
		// left blank intentionally
	}

}
