/*
 * Holds shared string settings for the download library and checks for a usable active network
 * through ConnectivityManager.
 */
package com.qualator.global.duplayerloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class DuplayerLoaderTools {

    public static class Constants{
        public static String userAgent= "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";
        /**
         * 文件下载路径
        */
        public static String FILE_DIR = Environment.getExternalStorageDirectory() + "/duplayer/download/";
        
    }
    
    /**
     * 网络是否可用
     * 
     * @return boolean
     */
    public static boolean isNetAvailable(Context context) {
        // True only when an active network exists and its isAvailable() returns true.
        return getAvailableNetWorkInfo(context) != null;
    }

    public static NetworkInfo getAvailableNetWorkInfo(Context context) {
        NetworkInfo localNetworkInfo;
        try {
            // Any exception here counts as no network.
            localNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // An active network that reports itself unavailable is treated the same as no network and
        // returned as null.
        return (localNetworkInfo != null) && (localNetworkInfo.isAvailable()) ? localNetworkInfo : null;
    }


}
