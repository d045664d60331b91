/*
 * Keeps AppWall markup and refreshes it by handing its stored config to an AppWallHelper, which
 * fetches in the background and writes the result back here.
 */
package unnamed;

import com.obderen.clientapi.AppWallConfig;

/**
 * Caches {@code AppWall} html markup with tracking and AppWall-specific attributes.
 *
 */
public class AppWallCache extends MarkupCache {

    private AppWallConfig config;
    private AppWallHelper appWallHelper;

    public void setConfig(AppWallConfig config) {
        this.config = config;
    }

    public void setAppWallHelper(AppWallHelper appWallHelper){
        this.appWallHelper = appWallHelper;
    }

    @Override
    public void refreshMarkup() {
        if (this.appWallHelper == null) {
            throw new IllegalStateException("AppWallHelper is missing!");
        }
        // Registering itself first makes the fetch task that the helper starts write into this
        // cache; the config must also be set, because its site id is read next.
        this.appWallHelper.setAppWallCache(this);
        this.appWallHelper.setSiteId(this.config.getSiteId());
        this.appWallHelper.requestMarkup(this.config);
    }
}
