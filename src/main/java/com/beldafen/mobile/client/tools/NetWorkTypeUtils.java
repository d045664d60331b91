/*
 * Classifies the current connection. getAvailableNetWorkInfo is the single source and returns the
 * active network only while it is connected. The other methods derive from it whether a network is
 * present, whether it is Wi-Fi, a NET_TYPE_ rank or that rank's name. Each call queries the system
 * again, so two calls in a row can disagree.
 */
package com.beldafen.mobile.client.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.beldafen.mobile.client.FunApplication;

/**
 * State of the active network, read through the application context.
 */
public class NetWorkTypeUtils {

    public static final int NET_TYPE_NONE = 0;

    public static final int NET_TYPE_WIFI = 1;

    public static final int NET_TYPE_2G = 2;

    public static final int NET_TYPE_3G = 3;

    public static final int NET_TYPE_4G = 4;

    /**
     * The active network if it is connected, otherwise null.
     */
    public static NetworkInfo getAvailableNetWorkInfo() {
        // Relies on FunApplication.get(), so it needs the application's onCreate to have run
        // first.
        ConnectivityManager cm = (ConnectivityManager) FunApplication.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        return (info != null && info.isConnected()) ? info : null;
    }

    public static boolean isNetAvailable() {
        return getAvailableNetWorkInfo() != null;
    }

    public static boolean isWifi() {
        NetworkInfo info = getAvailableNetWorkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isThirdGeneration() {
        // True only for the subtypes in the 3G group; Wi-Fi and 4G both return false.
        return getNetType() == NET_TYPE_3G;
    }

    /**
     * One of the NET_TYPE_ values; a mobile network is ranked by its subtype.
     */
    public static int getNetType() {
        NetworkInfo info = getAvailableNetWorkInfo();
        if (info == null) {
            return NET_TYPE_NONE;
        }
        // Any other connected type falls through to the subtype switch; for example, a type whose
        // subtype is 0 matches NETWORK_TYPE_UNKNOWN and is reported as 2G.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_TYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NET_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NET_TYPE_3G;
            // Every subtype not listed above, such as LTE, counts as 4G, so subtypes added to the
            // platform later land here too.
            default:
                return NET_TYPE_4G;
        }
    }

    /**
     * getNetType() as text: "none", "wifi", "2g", "3g" or "4g".
     */
    public static String getNetName() {
        switch (getNetType()) {
            case NET_TYPE_WIFI:
                return "wifi";
            case NET_TYPE_2G:
                return "2g";
            case NET_TYPE_3G:
                return "3g";
            case NET_TYPE_4G:
                return "4g";
            default:
                // Any value outside the four connected types, which here means only NET_TYPE_NONE,
                // maps to "none".
                return "none";
        }
    }
}
