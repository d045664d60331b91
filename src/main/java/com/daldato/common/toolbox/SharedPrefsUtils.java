/*
 * Static accessors for one private preferences file: a toolbox visibility flag, and long
 * timestamps stored under caller-chosen keys that read as 0 when never set. Writes use apply,
 * which updates memory at once and writes to disk in the background.
 */
package com.daldato.common.toolbox;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

    private static final String PREFS_NAME = "toolbox_prefs";

    private static final String KEY_NEED_SHOW_TOOLBOX = "need_show_toolbox";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The toolbox is shown unless the host switched it off under this key.
     */
    public static boolean isNeedShowToolbox(Context context) {
        return getPrefs(context).getBoolean(KEY_NEED_SHOW_TOOLBOX, true);
    }

    public static long getLastModified(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }

    public static void setLastModified(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
}
