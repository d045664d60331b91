/*
 * Prepares and launches an interstitial ad screen. In the background it takes a matching cached
 * banner if the cache manager has one, otherwise downloads markup, and builds an intent for
 * DisplayBannerActivity. Back on the main thread the intent is started unless the work failed.
 * After a successful build the helper is asked to refresh the cache for the next display.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.obderen.clientapi.EmptyGetAdsException;
import com.obderen.sdk.ObderenLogger;
import com.obderen.sdk.BannerAd;
import com.obderen.sdk.BannerAdCacheMgr;
import com.obderen.sdk.BannerAdHelper;
import com.obderen.sdk.BannerAdSize;
import com.obderen.sdk.DisplayBannerActivity;

public class DisplayInterstitialTask extends AsyncTask<Void, Void, Intent> {
	protected BannerAd ad;
	/**
	 * Defaults to the shared manager on BannerAdHelper; when it is null, no cache lookup is made
	 * and markup is always downloaded.
	 */
	protected BannerAdCacheMgr cacheManager = BannerAdHelper.adCacheMgr;
	protected BannerAdHelper helper;
	private Context context;
	private BannerAdCacheMgr.Tuple<String, BannerAdSize> cachedTuple;
	private boolean cacheIndicatorEnabled;

	public DisplayInterstitialTask(Context context, BannerAd interstitialAd) {
		super();
		this.context = context;
		ad = interstitialAd;
		// The helper is also attached to the ad, so the ad and this task share one helper.
		helper = new BannerAdHelper(this.context, interstitialAd);
		interstitialAd.setBannerAdHelper(helper);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

    @Override
    protected Intent doInBackground(Void... voids) {

        Intent intent = null;
        // Both catch blocks reset this flag, so a cache refresh follows only a built intent,
        // whether that intent came from the cache or from a download.
        boolean clearCache = true;
        try{
            intent = new Intent(context, DisplayBannerActivity.class);
            cachedTuple = loadCachedInterstitial();

            if (cachedTuple != null)
            {
                ObderenLogger.i("obderen.DispIntrstlTask", "Using cached interstitial with size: " + String.valueOf(cachedTuple.y));
                // The size must be Parcelable to go into the intent; a failing cast is caught
                // below and yields no intent.
                intent.putExtra(DisplayBannerActivity.BANNER_INTERSTITIAL_SIZE_EXTRA, (Parcelable) cachedTuple.y);
                intent.putExtra(DisplayBannerActivity.BANNER_MARKUP_CACHED_EXTRA, cachedTuple.x);
                intent.putExtra(DisplayBannerActivity.BANNER_CACHE_INDICATOR_ENABLED, isCacheIndicatorEnabled());

            } else {
                ObderenLogger.i("obderen.DispIntrstlTask", "Not using cached interstitial data! Downloading explicitly.");
                // Without a cache hit, the ad's own size is used, which setInterstitialSize may
                // have changed.
                intent.putExtra(DisplayBannerActivity.BANNER_INTERSTITIAL_SIZE_EXTRA, (Parcelable) ad.bannerAdSize);
                String markup = helper.downloadBannerMarkup();
                intent.putExtra(DisplayBannerActivity.BANNER_MARKUP_EXTRA, markup);
            }

        } catch (EmptyGetAdsException ex) {
            // No ad available: logged, nothing is shown, and the cache is not refreshed.
            ObderenLogger.d("obderen.DispIntrstlTask", ex.getMessage());
            ObderenLogger.i("obderen.DispIntrstlTask", "No banner ad is currently available for this device");
            clearCache = false;
            intent = null;

        } catch (Exception ex) {
            clearCache = false;
            ObderenLogger.e("obderen.DispIntrstlTask", "Exception displaying Interstitial: " + ex.getMessage());
            intent = null;

        } finally {
            if (clearCache) {
                helper.doRefreshCache();
            }
        }
        return intent;
    }

	@Override
	protected void onPostExecute(Intent result) {

		launchInterstitial(result);
	}

    protected void launchInterstitial(Intent result) {
		super.onPostExecute(result);

		// A null result means the background work failed or found no ad, so nothing is launched.
		if (result != null) {
			try {

				// Start failures are logged, not thrown, because this runs from onPostExecute.
				context.startActivity(result);

			} catch (Exception ex) {
				ObderenLogger.e("obderen.DispIntrstlTask", "Exception starting interstitial activity: " + ex.getMessage());
			}
		}
	}

	private BannerAdCacheMgr.Tuple<String, BannerAdSize> loadCachedInterstitial() {
		BannerAdCacheMgr.Tuple<String, BannerAdSize> cacheData = null;
		if (cacheManager != null) {
			// Looks up the cache by the ad's parameters and current size; the returned tuple's x
			// holds the markup and its y the size.
			cacheData = cacheManager.findCachedBanner(
                    context, this.ad.getAdParameters(),
                                        this.ad.bannerAdSize,
                                        true);
		}

		return cacheData;
	}

	public void setInterstitialSize(BannerAdSize interstitialSize) {
		// Changes the ad itself, so both the cache lookup and the download path use the new size.
		this.ad.bannerAdSize = interstitialSize;
	}

	public void setCacheManager(BannerAdCacheMgr adCacheMgr) {
		this.cacheManager = adCacheMgr;
	}

	public boolean isCacheIndicatorEnabled() {
		return cacheIndicatorEnabled;
	}

	public void setCacheIndicatorEnabled(boolean cacheIndicatorEnabled) {
		this.cacheIndicatorEnabled = cacheIndicatorEnabled;
	}
}
