/*
 * Stores JSON strings in the private preferences file named by NAME_CACHE, under the key constants
 * below or any key a caller passes.
 */
package com.beldafen.mobile.client.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheManager {

    public final static String NAME_CACHE = "app_cache";

    public final static String KEY_CACHE_HOME_DATA = "key_cache_home_data";
    public final static String KEY_CACHE_FBADS_ID_CHANNEL = "key_cache_fbads_id_channel";
    public final static String KEY_CACHE_CATEGORY_LIST = "key_cache_category_list";
    public final static String KEY_CACHE_TOPIC_LIST = "key_cache_topic_list";
    public final static String KEY_CACHE_HOT_WORDS_LIST = "key_cache_hot_words_list";

    public static void saveCacheOfKey(Context ctx, String key, String json) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, json);
        // apply queues the disk write and returns at once, unlike commit, and the new value is
        // visible to readers immediately.
        editor.apply();
    }

    public static String getCacheOfKey(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(NAME_CACHE, Context.MODE_PRIVATE);
        // Returns null when nothing was saved under the key.
        return sp.getString(key, null);
    }

}
