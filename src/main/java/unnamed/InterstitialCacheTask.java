/*
 * Fetches banner markup in the background into a MarkupCache. Then, on the main thread, it
 * notifies an optional callback and hands the cached markup to an optional delegate, in that
 * order.
 */
package unnamed;

import android.os.AsyncTask;

import com.obderen.clientapi.ObderenClient;
import com.obderen.clientapi.ObderenClientImpl;
import com.obderen.clientapi.GetAdsConfig;
import com.obderen.sdk.ObderenLogger;
import com.obderen.sdk.BannerAdCacheMgr;
import com.obderen.sdk.CacheCallback;

/**
 * Pre-caches interstitial markup.
 */
public class InterstitialCacheTask extends AsyncTask<Void, Void, Void> {
    /**
     * Set once the fetch attempt ends, whether or not it succeeded, so isCached reports completion
     * rather than a stored result.
     */
    private boolean cached = false;
    private final GetAdsConfig config;
    private final MarkupCache markupCache;
    private final CacheCallback callback;
    private final BannerAdCacheMgr.DataRequestDelegate delegate;
    private final ObderenClient client;

    /**
     * Uses a new {@link ObderenClientImpl} when no client is given.
     */
    public InterstitialCacheTask(MarkupCache markupCache, GetAdsConfig getAdsConfig,
                                 BannerAdCacheMgr.DataRequestDelegate delegate, CacheCallback callback, ObderenClient client) {
        this.markupCache = markupCache;
        this.config = getAdsConfig;
        this.callback = callback;
        this.delegate = delegate;
        // A null client falls back to a new ObderenClientImpl.
        this.client = client == null ? new ObderenClientImpl() : client;
    }

    public boolean isCached() {
        return cached;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The cache is cleared first, so a failed fetch leaves it empty instead of holding older
        // markup.
        markupCache.clearMarkup();
        String markup;
        try {
            markup = client.getBannerMarkup(this.config);
            markupCache.setMarkup(markup);


            ObderenLogger.d("obderen.InterstitialCache", "Interstitial markup cache success");
        } catch (Exception e) {
            // Errors are logged and swallowed; the callback and delegate still run afterwards.
            ObderenLogger.i("obderen.InterstitialCache", "Error retrieving Interstitial markup for caching: " + e.getMessage());
        }
        cached = true;

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        cached = true;

        if (callback != null) {
            callback.doCallback();
        }

        if (delegate != null) {
            // Reads back through the cache, so the delegate gets what the cache returns now, not
            // the raw fetched string.
            delegate.handleAdData(markupCache.getMarkup());
        }
    }

    public MarkupCache getMarkupCache() {
        return markupCache;
    }
}
