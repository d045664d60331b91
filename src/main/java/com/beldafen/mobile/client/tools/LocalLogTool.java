/*
 * In debug builds, appends text messages to deviceLog.log under a beldafen/deviceLog folder. log
 * chooses external storage when it is mounted and a private app directory otherwise, and it
 * creates the folder and file on the caller's thread. It then queues a LogWriter on a thread pool.
 * Each writer holds the tool's lock while it appends every line of its message, so two messages
 * are never mixed together. Outside debug, log does nothing.
 */
package com.beldafen.mobile.client.tools;

import android.content.Context;
import android.os.Environment;

import com.beldafen.mobile.client.FunApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalLogTool {

    /**
     * Created on first use inside the synchronized getInstance, so concurrent first calls still
     * get a single tool.
     */
    private static LocalLogTool instance = null;

    private final String logFileName = "deviceLog.log";

    /**
     * Reassigned on every log call and read later by writers on pool threads, which use whichever
     * file was set last.
     */
    private File logFile = null;

    private int threadCount;

    private ExecutorService executor;

    private final int maxRetries = 3;

    public LocalLogTool() {
        threadCount = Runtime.getRuntime().availableProcessors();
        // The pool size scales with the cores: for example, 4 processors give 12 threads. The
        // writer lock still lets only one of them write at a time.
        executor = Executors.newFixedThreadPool(threadCount * 3);
    }

    public synchronized static LocalLogTool getInstance() {
        if (instance == null) {
            instance = new LocalLogTool();
        }
        return instance;
    }

    public void log(String string) {
        if (ConfigurationTools.isDebug()) {
            String mPath;
            // Falls back to the app's private "update" directory when external storage is not
            // mounted, for example when it is removed or shared.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mPath = FunApplication.get().getDir("update", Context.MODE_PRIVATE)
                    .getPath();
            } else {
                mPath = Environment.getExternalStorageDirectory().getPath();
            }
            // With external storage at /sdcard, this gives /sdcard/beldafen/deviceLog/, and the
            // file becomes /sdcard/beldafen/deviceLog/deviceLog.log.
            File dir = new File(mPath + "/beldafen/deviceLog/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            logFile = new File(dir, logFileName);
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }

                // The write happens later on a pool thread, so log returns before the text reaches
                // the file. The catch below covers only the file creation.
                executor.execute(new LogWriter(string));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class LogWriter implements Runnable {

        private String content;

        public LogWriter(String content) {
            this.content = content;
        }

        @Override
        public void run() {
            // Serializes all writers on the one tool, so lines from concurrent messages are not
            // interleaved.
            synchronized (LocalLogTool.this) {
                BufferedReader br = null;
                try {
                    // Reading the message line by line normalizes line breaks. For example, "a\nb"
                    // is written as "a\r\nb\r\n". An empty message writes nothing, because
                    // readLine returns null at once.
                    br = new BufferedReader(new StringReader(content));
                    @SuppressWarnings("resource")
                    FileWriter writer = new FileWriter(logFile, true);
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        writer.write(line);
                        writer.write("\r\n");
                    }
                    br.close();

                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }// END synchronized
        }

    }

}
