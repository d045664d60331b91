/*
 * A markup cache for banner ads that refills itself by asking a BannerAdCacheMgr to start a cache
 * task with its stored config and size.
 */
package unnamed;

import com.obderen.clientapi.GetAdsConfig;
import com.obderen.sdk.BannerAdCacheMgr;
import com.obderen.sdk.BannerAdSize;

public class BannerAdCacheTask extends MarkupCache {

    private GetAdsConfig config;
    private BannerAdCacheMgr cacheManager;
    private BannerAdSize size;

    @Override
    public void refreshMarkup() {
        if (this.cacheManager == null) {
            throw new IllegalStateException("Cache Manager is missing!");
        }
        // Passes itself as the target cache; config and size are sent as they were set, even if
        // null.
        this.cacheManager.startCacheTask(this.config, this.size, this, null);
    }

    public void setConfig(GetAdsConfig getAdsConfig) {
        this.config = getAdsConfig;
    }

    public void setSize(BannerAdSize bannerAdSize) {
        this.size = bannerAdSize;
    }

    public void setCacheManager(BannerAdCacheMgr manager) {
        this.cacheManager = manager;
    }
}
