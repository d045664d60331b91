/*
 * Fetches AppWall markup off the main thread with a new client and stores it in the given cache,
 * replacing whatever the cache held.
 */
package unnamed;

import android.os.AsyncTask;

import com.obderen.clientapi.AppWallConfig;
import com.obderen.clientapi.ObderenClientImpl;
import com.obderen.sdk.ObderenLogger;

/**
 * {@code AsyncTask} implementation for AppWall fetching and caching.
 */
class AppWallCacheTask extends AsyncTask<Void, Void, Void>{
    private final AppWallConfig config;
    private final MarkupCache markupCache;

    public AppWallCacheTask(MarkupCache markupCache, AppWallConfig config) {
        this.markupCache = markupCache;
        this.config = config;
    }
    @Override
    protected Void doInBackground(Void... params) {
        // The cache is cleared before fetching, so a failed request leaves it empty rather than
        // holding old markup.
        markupCache.clearMarkup();
        String markup;
        try {
            ObderenClientImpl client = new ObderenClientImpl();
            markup = client.getAppWallMarkup(this.config);
            markupCache.setMarkup(markup);

            ObderenLogger.d("obderen.AppWallCache", "Appwall markup cache success");
        } catch (Exception e) {
            ObderenLogger.i("obderen.AppWallCache","Error retrieving AppWall markup for caching: " + e.getMessage());
        }

        return null;
    }
}
