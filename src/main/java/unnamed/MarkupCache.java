/*
 * Ages one markup string from the moment setMarkup stores it. release and clear both only call
 * clearMarkup here.
 */
package unnamed;

import android.os.SystemClock;

/**
 * Holds one markup string and the time it was stored. Markup older than EXPIRY_MILLIS is stale:
 * getMarkup then asks the subclass to fetch it again and throws {@link CacheExpiredException}.
 * Written on a task thread and read on the main thread, hence synchronized.
 */
public abstract class MarkupCache {
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes.
     */
    static final long EXPIRY_MILLIS = 30 * 60 * 1000L;

    private String markup;
    private long storedAt;

    /**
     * Fetches fresh markup into this cache.
     */
    public abstract void refreshMarkup();

    /**
     * @return the markup, or null when none is cached
     * @throws CacheExpiredException when the markup is stale; a refresh has then been started
     */
    public synchronized String getMarkup() {
        // elapsedRealtime counts from boot and ignores wall-clock changes. Markup stored at 1,000
        // and read at 1,801,001 has an age of 1,800,001 ms, one more than the limit, so it is
        // stale. A null markup is never stale.
        if (markup != null && SystemClock.elapsedRealtime() - storedAt > EXPIRY_MILLIS) {
            refreshMarkup();
            throw new CacheExpiredException("Markup cached " + (SystemClock.elapsedRealtime() - storedAt) + " ms ago");
        }
        return markup;
    }

    public synchronized void setMarkup(String markup) {
        this.markup = markup;
        this.storedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void clearMarkup() {
        // storedAt is left as it was; it matters again only once setMarkup stores new markup.
        this.markup = null;
    }

    /**
     * Frees the markup of a cache that is being replaced.
     */
    public void release() {
        clearMarkup();
    }

    public void clear() {
        clearMarkup();
    }
}
