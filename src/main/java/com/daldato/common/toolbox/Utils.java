/*
 * Static helpers for the toolbox: the topic title fallback, installed-app checks, releasing a
 * screen's view tree, hex encoding and quiet closing. They share no state; each call stands alone.
 */
package com.daldato.common.toolbox;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

    /**
     * A blank title falls back to the default tab title; others are shown trimmed.
     */
    public static String checkTopicTitle(Context context, String title) {
        // Whitespace-only or null titles become empty and take the default: "  " gives the default
        // string, " Games " gives "Games".
        String text = title == null ? "" : title.trim();
        return text.length() == 0 ? context.getString(R.string.toolbox_v2_tab_title_default) : text;
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            // Flags 0 asks for no extra package details; a missing package throws
            // NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Drops the drawables and child views of the activity's content, so a destroyed screen holds
     * no bitmaps.
     */
    public static void destroyActivityViews(Activity activity) {
        unbindViews(activity.findViewById(android.R.id.content));
    }

    private static void unbindViews(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Detaching the callback stops the background drawable from calling back into this
            // view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // An AdapterView does not support removeAllViews.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            // Children are unbound before removeAllViews, because once removed they can no longer
            // be reached from the group. Recursion depth follows the depth of the view tree.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindViews(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff gives 0..255, so byte -1 prints "ff" and 10 prints "0a". A null
            // array throws at bytes.length.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; runtime exceptions from close still propagate.
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
