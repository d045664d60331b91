/*
 * Builds the query parameters shared by toolbox requests: the caller's license and child, then the
 * host package name and versionCode, VERSIONS.CODE, the SDK level, the default locale and the
 * network type, in that order. ToolCacheManager appends request-specific pairs and URL-encodes the
 * list.
 */
package com.daldato.common.toolbox.v2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.daldato.common.toolbox.NetTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpParamsHelper {

    /**
     * Parameters every toolbox request carries. The list is mutable; callers append their own.
     */
    public static List<NameValuePair> commonParams(Context context, String license, String child) {
        // Stays 0 if the package lookup throws.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // own package, always found
        }

        // A new list on every call, so pairs appended by one request never reach another.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ls", license));
        params.add(new BasicNameValuePair("child", child));
        params.add(new BasicNameValuePair("pkg", context.getPackageName()));
        params.add(new BasicNameValuePair("vc", String.valueOf(versionCode)));
        params.add(new BasicNameValuePair("sv", VERSIONS.CODE));
        params.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.SDK_INT)));
        // Locale.toString gives forms such as "en_US".
        params.add(new BasicNameValuePair("lc", Locale.getDefault().toString()));
        params.add(new BasicNameValuePair("nt", String.valueOf(NetTypeUtils.getNetworkType(context))));
        return params;
    }
}
