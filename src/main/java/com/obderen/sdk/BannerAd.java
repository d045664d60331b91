/*
 * Models a banner or popup ad on top of Ad, letting the base class handle each lifecycle event
 * first and then forwarding appear, disappear and rotation to an optional BannerAdHelper. The
 * popup flag is fixed at construction, and the helper and the view are attached afterwards through
 * the setter and the protected field.
 */
package com.obderen.sdk;

public class BannerAd extends Ad {
	
	public static final String TAG = "BannerAd";
	
	/**
	 * Set only by the constructor; no setter changes it afterwards.
	 */
	private boolean popup = false;
	private BannerAdHelper bannerAdHelper;
	public BannerAdSize bannerAdSize = BannerAdSize.SIZE_320x50; //Tracking fixed banner size currently used.
	protected BannerAdHelper.ScalingAdView bannerAdView;

	public BannerAd(boolean isPopup){
		this.popup = isPopup;
	}
	
	public boolean isPopup() {
		return popup;
	}

	public void setBannerAdHelper(final BannerAdHelper bannerAdHelper) {
		this.bannerAdHelper = bannerAdHelper;
	}
	
	protected BannerAdHelper getBannerAdHelper() {
		return bannerAdHelper;
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
		// Dismissal reaches the helper through this class's didDisappear, so when a helper is set
		// both the base didDisappear and the helper's didDisappear run.
		if (bannerAdHelper != null) {
			this.didDisappear();
		}
	}

	@Override
	public void willAppear() {
		super.willAppear();
		if(bannerAdHelper != null)
			bannerAdHelper.willAppear();
	}
	
	@Override
	public void didDisappear() {
		super.didDisappear();

		if(bannerAdHelper != null){
			bannerAdHelper.didDisappear();
		}
	}
	
	@Override
	public void willRotateToInterfaceOrientation (final int toInterfaceOrientation, final double duration) {
		super.willRotateToInterfaceOrientation(toInterfaceOrientation, duration);	

		// Rotation is forwarded only once bannerAdView has been assigned; the check is on the
		// view, not on the helper.
		if(bannerAdView != null) {
			getBannerAdHelper().willRotateToInterfaceOrientation(toInterfaceOrientation, duration);
		}
	}
}
