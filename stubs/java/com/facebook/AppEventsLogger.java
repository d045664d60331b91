// Stand-in for the Facebook SDK 3.x AppEventsLogger (not served): no app events are sent.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
