// Stand-in for Crosswalk's XWalkPreferences (not served): remote debugging is handed on to android.webkit.WebView.
package org.xwalk.core;

import android.os.Build;
import android.webkit.WebView;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    /**
     * Every other key is ignored in this stub, whereas Crosswalk also honours keys such as
     * ANIMATABLE_XWALK_VIEW.
     */
    public static void setValue(String key, boolean enabled) {
        if (REMOTE_DEBUGGING.equals(key) && Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
