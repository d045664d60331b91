// Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served): an attribution call that records nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    public static void sendTracking(Context context) {
    }
}
