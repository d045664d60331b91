package unnamed;

/**
 * Exception thrown upon cache staleness detection for ad caching.
 * 
 * @see AppWallCache
 * @see AppWallHelper
 * @see MarkupCache
 */
public class CacheExpiredException extends RuntimeException {
    /**
     * Unchecked, so the compiler does not force handling. getCachedMarkup catches it explicitly.
     */
    private static final long serialVersionUID = 1L;

    public CacheExpiredException() { }

    public CacheExpiredException(String detailMessage) {
        super(detailMessage);
    }
}
