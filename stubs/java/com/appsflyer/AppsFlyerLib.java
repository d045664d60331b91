// Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served): no install tracking is sent.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    public static void sendTracking(Context context) {
    }
}
