/*
 * Sorts the device's active network into one of the integer constants: WIFI, 2G, 3G, 4G, or NONE
 * when there is no active network info. getNetworkType asks getNetworkInfo for the active
 * NetworkInfo, then matches its type name and, for mobile, its subtype name, ignoring case.
 */
package com.daldato.common.toolbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class NetTypeUtils {

    public static final int NET_TYPE_NONE = 0;

    public static final int NET_TYPE_WIFI = 1;

    public static final int NET_TYPE_2G = 2;

    public static final int NET_TYPE_3G = 3;

    public static final int NET_TYPE_4G = 4;

    public static final int NET_TYPE_ERROR = 5;

    /**
     * Get active networkinfo
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo result = null;
        // Any exception, including a null ConnectivityManager from getSystemService, is caught and
        // yields null, which getNetworkType reports as NET_TYPE_NONE.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            result = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Get network type that user using
     * 
     * @params ctx
     */
    public static int getNetworkType(Context ctx) {
        // 2G is the fallback: a type name other than wifi or mobile, or an unrecognized mobile
        // subtype, returns NET_TYPE_2G.
        int result = NET_TYPE_2G;
        NetworkInfo info = getNetworkInfo(ctx);
        if (info != null) {
            String type = info.getTypeName();
            if ("wifi".equalsIgnoreCase(type)) {
                result = NET_TYPE_WIFI;
            } else if ("mobile".equalsIgnoreCase(type)) {
                String subtype = info.getSubtypeName();
                if ("gsm".equalsIgnoreCase(subtype) || "gprs".equalsIgnoreCase(subtype)
                        || "edge".equalsIgnoreCase(subtype)) {
                    result = NET_TYPE_2G;
                } else if (subtype.toLowerCase(Locale.ENGLISH).startsWith("cdma")
                        || "umts".equalsIgnoreCase(subtype) || "1xrtt".equalsIgnoreCase(subtype)
                        || "ehrpd".equalsIgnoreCase(subtype) || "hsupa".equalsIgnoreCase(subtype)
                        || "hsdpa".equalsIgnoreCase(subtype) || "hspa".equalsIgnoreCase(subtype)) {
                    // Any subtype starting with "cdma", whatever its suffix, counts as 3G through
                    // the prefix test above.
                    result = NET_TYPE_3G;
                } else if ("lte".equalsIgnoreCase(subtype) || "umb".equalsIgnoreCase(subtype)
                        || "hspa+".equalsIgnoreCase(subtype)) {
                    // "HSPA+" fails the exact "hspa" match in the 3G branch, so it reaches this
                    // branch and becomes 4G.
                    result = NET_TYPE_4G;
                }
            }
        } else {
            result = NET_TYPE_NONE;
        }
        return result;
    }

}
