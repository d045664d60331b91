package com.daldato.common.toolbox;

import android.util.Log;

/**
 * A support log class for search all log by keywords:DX-Toolbox.
 * 
 */
public class LogHelper {

    /**
     * Every message shares this one tag so the whole toolbox can be filtered together, and the sub
     * tag goes into the message text instead.
     */
    public static final String TAG = "DX-Toolbox";

    /**
     * Logging is off by default, so info, warning and debug output is dropped until
     * setLogEnabled(true) is called.
     */
    private static boolean logEnabled = false;

    /**
     * Set log enabled or not.
     * 
     * @param enabled flag to enable log or not.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Current the status of log enabled.
     */
    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Print info log
     * 
     * @param subTag toolbox sub modules or package
     * @param msg The message you would like logged.
     */
    public static void i(String subTag, String msg) {
        if (logEnabled) {
            Log.i(TAG, formatMessage(subTag, msg));
        }
    }

    /**
     * Print info log
     * 
     * @param subTag toolbox sub modules or package
     * @param msg The message you would like logged.
     * @param tr An exception to log.
     */
    public static void i(String subTag, String msg, Throwable tr) {
        if (logEnabled) {
            Log.i(TAG, formatMessage(subTag, msg), tr);
        }
    }

    /**
     * Print warning log
     * 
     * @param subTag toolbox sub modules or package
     * @param msg The message you would like logged.
     */
    public static void w(String subTag, String msg) {
        if (logEnabled) {
            Log.w(TAG, formatMessage(subTag, msg));
        }
    }

    /**
     * Print warning log
     * 
     * @param subTag toolbox sub modules or package
     * @param msg The message you would like logged.
     * @param tr An exception to log.
     */
    public static void w(String subTag, String msg, Throwable tr) {
        if (logEnabled) {
            Log.w(TAG, formatMessage(subTag, msg), tr);
        }
    }

    /**
     * Print debug log
     * 
     * @param subTag toolbox sub modules or package
     * @param msg The message you would like logged.
     */
    public static void d(String subTag, String msg) {
        if (logEnabled) {
            Log.d(TAG, formatMessage(subTag, msg));
        }
    }

    /**
     * Print debug log
     * 
     * @param subTag toolbox sub modules or package
     * @param msg The message you would like logged.
     * @param tr An exception to log.
     */
    public static void d(String subTag, String msg, Throwable tr) {
        if (logEnabled) {
            Log.d(TAG, formatMessage(subTag, msg), tr);
        }
    }

    /**
     * Print error log
     * 
     * @param subTag toolbox sub modules or package
     * @param msg The message you would like logged.
     */
    public static void e(String subTag, String msg) {
        // Error logs ignore the enabled flag and are always written.
        Log.e(TAG, formatMessage(subTag, msg));
    }

    /**
     * Print error log
     * 
     * @param subTag toolbox sub modules or package
     * @param msg The message you would like logged.
     * @param tr An exception to log.
     */
    public static void e(String subTag, String msg, Throwable tr) {
        Log.e(TAG, formatMessage(subTag, msg), tr);
    }

    /**
     * Format the log message.
     */
    private static String formatMessage(String subTag, String msg) {

        StringBuffer strBuffer = new StringBuffer();
        // For thread "main", sub tag "Net" and message "up" this builds "{main}[Net] up". A null
        // sub tag or message is appended as the text "null".
        strBuffer.append("{").append(Thread.currentThread().getName()).append("}");
        strBuffer.append("[").append(subTag).append("] ").append(msg);

        return strBuffer.toString();
    }
}
