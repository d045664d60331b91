/*
 * Finds the primary external storage root through the platform API and a secondary card through
 * the SECONDARY_STORAGE environment variable.
 */
package com.beldafen.mobile.client.tools;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Storage roots on the device.
 */
public class LocalVideoUtils {

    /**
     * The primary external storage root. Callers check canWrite() themselves.
     */
    public static File getSdcardDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The first removable card listed in SECONDARY_STORAGE that is not the primary storage, or
     * null when there is none.
     */
    public static File getExternalSdcard() {
        String paths = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(paths)) {
            // The variable may list several directories joined by the path separator. For example,
            // two paths joined by ':' are tried left to right, entries that are not directories
            // are skipped, and the first match wins.
            for (String path : paths.split(File.pathSeparator)) {
                File dir = new File(path);
                if (dir.isDirectory() && !dir.equals(getSdcardDir())) {
                    return dir;
                }
            }
        }
        return null;
    }
}
