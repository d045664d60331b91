/*
 * Describes the one download task for the native library: its source URL, chosen by CPU
 * architecture; its temp, zip and extracted file paths under the download directory; and the MD5
 * the extracted library must match.
 */
package com.beldafen.mobile.client.download;

import com.beldafen.mobile.client.tools.Tools;
import com.qualator.global.duplayerloader.DownloadListener;
import com.qualator.global.duplayerloader.bean.DownloadInfo;
import com.qualator.global.duplayerloader.task.DownloadTask;
import com.qualator.global.duplayerloader.task.DownloadTaskImpl;
import com.xl.threadpool.BaseTask;

public class XwalkLibDownloadTask extends DownloadTaskImpl {
    /**
     * Bytes land here first; the manager renames this file to ZIP_FILE_PATH after the transfer.
     */
    public final static String DESTINATION_PATH = DownloadTools.downloadAbsPath + "/libxwalkcore.so.tmp";

    public static final String ARM_DOWNLOAD_URL =  "http://static.gamecdn.example/beldafen/app/support/libxwalkcore_arm.apk";
    public static final String X86_DOWNLOAD_URL = "http://static.gamecdn.example/beldafen/app/support/libxwalkcore_x86.apk";
    public final static String LIB_FILENAME = "libxwalkcore.so";

    /**
     * Evaluated once at class load; any architecture string other than "arm" gets the x86 URL.
     */
    private static final String downloadUrl = Tools.getCpuArchitecture().equals("arm") ? ARM_DOWNLOAD_URL : X86_DOWNLOAD_URL;
    public final static String TARGET_FILE_PATH = DownloadTools.downloadAbsPath + "/libxwalkcore.so";
    public final static String ZIP_FILE_PATH = DownloadTools.downloadAbsPath + "/libxwalkcore.zip";

    public static final String LIB_MD5_ARM = "e63ed648e40419a6e46e41cb35be398f";
    public static final String LIB_MD5_X86 = "a0267a36dae982d799e1be086ddbf917";
    public XwalkLibDownloadTask(DownloadListener<DownloadTask> listener) {
        // Each new task starts from a fresh DownloadInfo in TOSTART with zeroed counters, so no
        // progress carries over from a cancelled task.
        super(downloadUrl, DESTINATION_PATH , new DownloadInfo("libxwalkcore",System.currentTimeMillis(),0L,0L,0L,0L, DownloadInfo.DownloadState.TOSTART), listener);
    }

    @Override
    public int compareTo(BaseTask o) {
        // Every task of this type compares as equal to any other task.
        return 0;
    }

    /**
     * Picks the expected hash with the same architecture rule as the URL; a null argument gives
     * false.
     */
    public static boolean libMD5Right(String libMD5){
        String expectedMD5 = Tools.getCpuArchitecture().equals("arm") ? LIB_MD5_ARM : LIB_MD5_X86 ;

        if(expectedMD5.equals(libMD5)){
            return true;
        }else{
            return false;
        }
    }
}
