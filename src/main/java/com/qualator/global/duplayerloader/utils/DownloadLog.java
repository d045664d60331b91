/*
 * Debug logging helpers: while isDebug is true, messages go to Logcat under one tag and can also
 * be appended to text files in a downloadLog folder under the download directory. With isDebug
 * false, every public method does nothing. Each file write opens the file in append mode, writes
 * the message as CRLF-ended lines and closes it again, so nothing stays open between calls.
 * Failures are printed, not thrown.
 */
package com.qualator.global.duplayerloader.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

public class DownloadLog {

    /**
     * The single tag used for every Logcat call from this class.
     */
    public static final String DEBUG_TAG = "download";

    /**
     * 控制debug相关的log打印.等等,不包括正常使用过程中打印的log,打印此log包括请求的url,返回的data等
     * <p/>
     * false: normal状态
     * true:  调试状态
     */
    public static boolean isDebug = false;

    /**
     * The flag is public and static, so it is process-wide and can also be assigned directly; it
     * gates both Logcat and file output.
     */
    public static void setDebug(boolean isDebug){
        DownloadLog.isDebug = isDebug;
    }

    /**
     * Fixed when this class loads, from the value FILE_DIR has then; a later change to FILE_DIR
     * does not move this folder.
     */
    private static final String logDir = DuplayerLoaderTools.Constants.FILE_DIR + "downloadLog/";

    /**
     * Opens the file in append mode on every call and writes each line of data ending in CRLF. A
     * missing directory or a write failure is only printed, never thrown; the file is closed
     * either way.
     */
    private static void appendLogToFile(String data, String fileName) {
        File saveDir = new File(logDir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        BufferedReader reader = null;
        FileWriter write = null;
        try {
            File file = new File(saveDir, fileName);
            reader = new BufferedReader(new StringReader(data));
            write = new FileWriter(file, true);
            String line = null;
            // readLine splits on \n, \r or \r\n, so any mix of line ends in data comes out as
            // CRLF.
            while ((line = reader.readLine()) != null) {
                write.write(line);
                write.write("\r\n");
            }
            reader.close();
            write.flush();
            write.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
                if (write != null) {
                    write.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as appendLogToFile, but always into download.log in the same folder.
     */
    private static void appendToDefaultLogFile(String data) {
        File saveDir = new File(logDir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        BufferedReader reader = null;
        FileWriter write = null;
        try {
            File file = new File(saveDir, "download.log");
            reader = new BufferedReader(new StringReader(data));
            write = new FileWriter(file, true);
            String line = null;
            while ((line = reader.readLine()) != null) {
                write.write(line);
                write.write("\r\n");
            }
            reader.close();
            write.flush();
            write.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
                if (write != null) {
                    write.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs to Logcat at error level and appends to the shared download.log.
     */
    public static void logFile(String msg) {
        if (isDebug) {
            log(msg);
            appendToDefaultLogFile(msg);
        }
    }

    /**
     * @param fileName eg:filename.log
     */
    public static void logFile(String msg, String fileName) {
        // The file name is prefixed once to the whole message, so in a multi-line msg only the
        // first line carries it.
        if (isDebug) {
            log(msg);
            appendLogToFile(fileName + ":" + msg, fileName);
        }
    }

    /**
     * Uses error level, so these messages appear under Logcat's error filter.
     */
    public static void log(String msg) {
        log(Log.ERROR, msg);
    }

    /**
     * @param level Log.INFO or Log.WARN or Log.ERROR
     */
    public static void log(int level, String msg) {
        // Any level other than INFO, WARN or ERROR, such as Log.DEBUG, falls back to info.
        if (isDebug) {
            switch (level) {
                case Log.INFO:
                    Log.i(DEBUG_TAG, msg);
                    break;
                case Log.WARN:
                    Log.w(DEBUG_TAG, msg);
                    break;
                case Log.ERROR:
                    Log.e(DEBUG_TAG, msg);
                    break;
                default:
                    Log.i(DEBUG_TAG, msg);
                    break;
            }
        }
    }
}
