/*
 * Downloads a native library archive in the background and installs it once its contents check
 * out. start() makes or reuses one download task and runs it on its own thread, and pause()
 * cancels the task while it is running. When the transfer ends, the listener below renames the
 * temp file to a zip path, checks that every entry stays inside the download directory, unzips it
 * there and compares the library's MD5 with the value expected for the CPU architecture. A match
 * sends a broadcast and a mismatch stops the download service. start() and pause() lock the
 * singleton, so the task and thread fields change under one lock.
 */
package com.beldafen.mobile.client.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.service.DownloadSoService;
import com.beldafen.mobile.client.tools.MD5;
import com.beldafen.mobile.client.tools.NetWorkTypeUtils;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.ZIPTools;
import com.qualator.global.duplayerloader.DownloadListener;
import com.qualator.global.duplayerloader.bean.DownloadInfo;
import com.qualator.global.duplayerloader.bean.DownloadInfo.DownloadState;
import com.qualator.global.duplayerloader.task.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class XwalkLibDownloadManager {
    /**
     * Created lazily by getInstance(); because that method is synchronized, two first calls at the
     * same time still make only one instance.
     */
    private static XwalkLibDownloadManager instance;
    /**
     * Replaced by start() only when it is null or cancelled, so the DownloadInfo state it holds
     * carries over between start and pause calls.
     */
    private XwalkLibDownloadTask downloadTask;
    /**
     * Set to null whenever a new task is made, so start() starts a new thread for that task.
     */
    private DownloadThread downloadThread;
    private XwalkLibDownloadManager(){}
    public static synchronized XwalkLibDownloadManager getInstance() {
        if (instance == null) {
            instance = new XwalkLibDownloadManager();
        }
        return instance;
    }
    /**
     * Returns at once when a verified library is already on disk or the task is STARTED. The
     * isDownloadFinished() call can delete a mismatching file as a side effect.
     */
    public synchronized void start() {
        if (isDownloadFinished()) {
            return;
        }
        // A cancelled task is not reused. A fresh one starts again in TOSTART, on a thread of its
        // own: a thread still ending the cancelled task does not run it.
        if (downloadTask == null || downloadTask.isCancelled()) {
            this.downloadTask = new XwalkLibDownloadTask(downloadListener);
            this.downloadThread = null;
        }


        DownloadState state = this.downloadTask.getInfo().getState();
        if(state == DownloadState.STARTED){
            return;
        }else if(state == DownloadState.FINISHED){
            // preDownload sets FINISHED when it sees the target file. If that file is gone now,
            // for example because isDownloadFinished deleted it after an MD5 mismatch, the state
            // goes back to TOSTART so the task runs again.
            File targetFile = new File(XwalkLibDownloadTask.TARGET_FILE_PATH);
            if(targetFile.exists()){
                return;
            }
            downloadTask.getInfo().setState(DownloadState.TOSTART);
        }

        // A live thread keeps running the current task.
        if (downloadThread == null || !downloadThread.isAlive()) {
            this.downloadThread = new DownloadThread();
            this.downloadThread.start();
        }
    }

    /**
     * Cancels only a STARTED task and leaves TOSTART or FINISHED tasks as they are. A cancelled
     * task is replaced on the next start().
     */
    public synchronized void pause(){
        if (downloadTask != null) {
            DownloadState state = downloadTask.getInfo().getState();
            if (state == DownloadState.STARTED) {
                downloadTask.cancel();
            }
        }
    }

    /**
     * A missing file gives false. A file whose hash fails libMD5Right is reported to statistics as
     * MD5ERROR and deleted, so a later start() downloads it again.
     */
    public boolean isDownloadFinished(){
        boolean isFinished = false;
        File file = new File(XwalkLibDownloadTask.TARGET_FILE_PATH);
        if(file.exists()){
            String soMD5 = MD5.getMD5(file);
            if(XwalkLibDownloadTask.libMD5Right(soMD5)){
                isFinished = true;
            }else{
                StatisticsTool.get().soLibError(FunApplication.get(),"MD5ERROR");
                file.delete();
            }
        }
        return isFinished;
    }

    /**
     * Looks in the app's private "lib" directory, not the download directory the other methods
     * use, and checks only that the file exists, not its hash.
     */
    public boolean isLibFileAvailable(){
        File libFile = new File(FunApplication.get().getDir ("lib", Context.MODE_PRIVATE), XwalkLibDownloadTask.LIB_FILENAME);
        return libFile.exists();
    }

    /**
     * Callbacks driven by the download task; the value preDownload returns decides whether the
     * transfer goes ahead.
     */
    private DownloadListener<DownloadTask> downloadListener = new DownloadListener<DownloadTask>() {
        @Override
        public boolean preDownload(DownloadTask task) {
            if(!NetWorkTypeUtils.isNetAvailable()){
                return false;
            }
            // An extracted library that is already present marks the task FINISHED and skips the
            // transfer; start() checks for that file again before it restarts the task.
            File file = new File(XwalkLibDownloadTask.TARGET_FILE_PATH);
            if(file.exists()){
                task.getInfo().setState(DownloadInfo.DownloadState.FINISHED);
                return false;
            }else{
                return true;
            }
        }

        @Override
        public void startDownload(DownloadTask task) {

        }

        @Override
        public void updateProgress(DownloadTask task) {
            int progress = (int) ((task.getInfo().getDownloaded() * 100L) / task.getInfo().getTotal());

        }

        @Override
        public void finishDownload(DownloadTask task) {
            boolean success = false;
            String path = task.getPath();
            File file = new File(path);
            File newFile = new File(XwalkLibDownloadTask.ZIP_FILE_PATH);
            if(newFile.exists()){
                newFile.delete();
            }
            // If the rename fails, success stays false and the callback ends without extracting,
            // checking or broadcasting anything.
            if(file.renameTo(newFile)){
                success = true;
            }
            if(success){
                try {
                    // The check runs before extraction. If an entry resolves outside the download
                    // directory, the IOException skips both upZipFile and the zip's deletion.
                    checkZipEntries(newFile, DownloadTools.downloadAbsPath);
                    ZIPTools.upZipFile(newFile, DownloadTools.downloadAbsPath + "/");
                    newFile.delete();
                } catch (IOException e) {
                    Log.e("XwalkLibDownloadManager", "解压失败");
                    e.printStackTrace();
                }

                // The hash check runs even when the catch above was taken.
                File libFile = new File(XwalkLibDownloadTask.TARGET_FILE_PATH);
                String soMD5 = MD5.getMD5(libFile);
                if(XwalkLibDownloadTask.libMD5Right(soMD5)){
                    sendBroadcast();
                }else{
                    //MD5校验失败，停止下载服务
                    Context context = FunApplication.get();
                    Intent intent = new Intent(context, DownloadSoService.class);
                    context.stopService(intent);
                }
            }
        }

        @Override
        public void errorDownload(DownloadTask task) {
        }
    };

    /**
     * Resolves each entry name against the canonical base directory and throws if the result is
     * neither the base nor under it. basePath ends in a separator, so a base of /data/dl does not
     * match /data/dl2/x. With that base, the entry "../x.so" resolves to /data/x.so and throws.
     * The finally block closes the ZipFile on both paths.
     */
    private static void checkZipEntries(File zip, String baseDir) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        String basePath = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(base, entry.getName()).getCanonicalFile();
                if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * The intent carries no extras, and receivers match on the action string alone.
     */
    public void sendBroadcast(){
        Intent intent = new Intent();
        intent.setAction("DOWNLOAD_SO_FINISH");
        FunApplication.get().sendBroadcast(intent);
    }

    /**
     * downloadTask is read when run() executes, not when the thread is built, so it runs whichever
     * task the field holds at that moment.
     */
    class DownloadThread extends Thread{
        private DownloadThread() {}

        @Override
        public void run() {
            downloadTask.run();
        }
    }
}
