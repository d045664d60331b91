package com.obderen.sdk;

import android.view.View;

/**
*<code>BannerAdResult</code> acts as a wrapper which holds information relevant to the result of
*a call to request a banner ad from the server.
*<p/>
*<code>BannerAdResult</code> is especially important as our Banner Ad infrastructure is hidden from the client software.
*/
public class BannerAdResult {
	private View view;
	private boolean error;
	private String errorText;
	private BannerAd bannerAd;
	
	/**
	 * Constructs a basic banner result which does nothing and will be used as place holder
	 */
	public BannerAdResult(BannerAd bannerAd){
		this.bannerAd = bannerAd;
	}
	
	/**
	 * Constructs a <code>BannerAdResult</code> 
	 * @param view The result is a view
	 * @param error the result is an error
	 * @param errorText the error text
	 */
	public BannerAdResult(BannerAd bannerAd, View view, boolean error, String errorText) {
		this.view = view;
		this.error = error;
		this.errorText = errorText;
		this.bannerAd = bannerAd;
	}
	
	/**
	 * Gets the banner ad view by calling this method
	 * @return view of the banner ad
	 */
	public View getView() {
		return view;
	}
	
	/**
	 * Sets a view for the banner
	 * @param view of the banner ad
	 */
	public void setView(View view) {
		this.view = view;
	}
	
	/**
	 * Checks to see if there was an error retrieving the banner
	 * @return true if there was an error and false otherwise
	 */
	public boolean hasError() {
		return error;
	}
	
	/**
	 * Sets whether this ad had an error or not
	 * @param error to indicate there was an error or not with the ad
	 */
	public void setError(boolean error) {
		this.error = error;
	}
	
	/**
	 * Gets the error text if there was one.
	 * @return errorText describing why the banner could not be retrieved.
	 */
	public String getErrorText() {
		return errorText;
	}
	
	/**
	 * Sets any error text indicating an error occurred while attempting to retrieve the banner.
	 * @param errorText 
	 */
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	/**
	 * Whenever an orientation change occurs, make sure we update the banner ad to properly resize
	 * 
	 * @param toInterfaceOrientation
	 * @param duration
	 */
	public void willRotateToInterfaceOrientation(int toInterfaceOrientation, double duration) {
		// Lifecycle calls are forwarded to the banner ad. Without one they do nothing.
		if (this.bannerAd != null) {
			this.bannerAd.willRotateToInterfaceOrientation(toInterfaceOrientation, duration);
		}
	}

	public void didDisappear() {
		if(bannerAd != null){
			bannerAd.didDisappear();
		}
	}

	public void willAppear() {
		if(bannerAd != null){
			bannerAd.willAppear();
		}
		
	}

    /**
     * Clean up after ourselves; this method needs to be called when the user is finished with the banner (or when they close
     * the app).
     */
	public void dismiss() {
		// Releases the banner ad's resources; a result with no banner ad is left as is.
		if(bannerAd != null){
			bannerAd.dismiss();
		}
	} 
}
