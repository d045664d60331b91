/*
 * Opens the toolbox's 'more' screens by sending an Intent with a fixed action for banner, topic or
 * gold lists. The topic, entry and level go along as extras under the keys topic, entry and level.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.daldato.common.toolbox.v2.ToolTopic;

public final class MoreButtonHelper {

    public static final String ACTION_MORE_BANNER = "com.daldato.common.toolbox.action.MORE_BANNER";

    public static final String ACTION_MORE_TOPIC = "com.daldato.common.toolbox.action.MORE_TOPIC";

    public static final String ACTION_MORE_GOLDEN = "com.daldato.common.toolbox.action.MORE_GOLDEN";

    private MoreButtonHelper() {
    }

    public static void handleBannerMore(Context context, ToolTopic topic, String entry, int level) {
        startMoreActivity(context, ACTION_MORE_BANNER, topic, entry, level);
    }

    public static void handleTopicMore(Context context, ToolTopic topic, String entry, int level) {
        startMoreActivity(context, ACTION_MORE_TOPIC, topic, entry, level);
    }

    public static void handleGoldMoreTapjoy(Context context) {
    }

    public static void handleGoldMore(Context context, ToolTopic topic, String entry, int level) {
        startMoreActivity(context, ACTION_MORE_GOLDEN, topic, entry, level);
    }

    private static void startMoreActivity(Context context, String action, ToolTopic topic,
            String entry, int level) {
        Intent intent = new Intent(action);
        // Only activities in the calling app's own package can receive the intent.
        intent.setPackage(context.getPackageName());
        intent.putExtra("topic", topic);
        intent.putExtra("entry", entry);
        intent.putExtra("level", level);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }
}
