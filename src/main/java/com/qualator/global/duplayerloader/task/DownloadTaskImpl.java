/*
 * Downloads realUri into the inherited file with HTTP GET and resumes from the file's current
 * length through a Range header. Each pass of the loop opens the file and sends one request. It
 * then either streams the body to disk, rewrites realUri after a 302, or throws into the catch,
 * which counts a retry. The finally block aborts the request, shuts down the client's connection
 * manager and closes the file and stream. After the loop, used time, state and the finish or error
 * callback are updated, and a cancelled task gets no callback.
 */
package com.qualator.global.duplayerloader.task;

import android.net.Uri;
import android.text.TextUtils;

import com.qualator.global.duplayerloader.DownloadListener;
import com.qualator.global.duplayerloader.bean.DownloadInfo;
import com.qualator.global.duplayerloader.utils.DownloadLog;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class DownloadTaskImpl extends DownloadTask {

    /**
     * Starts as the constructor's url and is replaced by the re-encoded Location after each 302,
     * so every later attempt, including one after an error, requests the redirected address.
     */
    protected String realUri;

    public DownloadTaskImpl(String url, String path, DownloadInfo downloadInfo, DownloadListener<DownloadTask> downloadListener) {
        super(url, path, downloadInfo, downloadListener);
        this.realUri = url;
    }

    @Override
    public void onDownloading() {

        // An already finished task returns at once, without touching used time, state or the
        // listener.
        if (info.getState() == DownloadInfo.DownloadState.FINISHED) {
            log("文件" + "已下载！！");
            return;
        }

        HttpClient client = null;
        HttpGet get = null;
        InputStream content = null;
        RandomAccessFile raf = null;
        // Set after a 416; the next attempt then sends no Range header and compares the full
        // length with the bytes already on disk.
        boolean isRangeNotSatisfiable = false;
        boolean isFinish = false;
        // Retry budget: every caught exception, a 302 included, adds one, and reading any byte
        // resets it to zero. The length-mismatch path subtracts one before throwing, so it leaves
        // it unchanged. A 416 subtracts one and skips the catch.
        int retryCount = 0;
        long startDownloadTime = System.currentTimeMillis();
        while (!isFinish && !isCancelled()) {
            try {
                // Five failed attempts in a row end the task as failed.
                if (retryCount >= 5) {
                    break;
                }
                // 得到已经下载的大小
                boolean isUseRange = false;
                // The file's length on disk is the resume point, so bytes written by an earlier
                // failed attempt are kept and not fetched again.
                long startByte = file.length();
                raf = new RandomAccessFile(file, "rw");
                // 定位
                raf.seek(startByte);
                client = DUPlayerPoolingClientConnectionManager.get();
                get = new HttpGet(realUri);
                log("realUri == " + realUri);

                // An empty file, or a pass after a 416, sends no Range header, and then only a 200
                // is accepted below, not a 206.
                if (startByte > 0 && !isRangeNotSatisfiable) {
                    // 设置range头
                    get.addHeader("Range", "bytes=" + startByte + "-");
                    isUseRange = true;
                }

                log("---taskId:" + info.getTaskId() + ",Range---" + "startByte:" + startByte + "---Name:" + file.getName() + "---url:" + realUri);

                // 得到返回结果
                HttpResponse response = client.execute(get);

                int responseCode = response.getStatusLine().getStatusCode();
                log("statusCode == " + responseCode);

                if (302 == responseCode) {
                    // Follow the redirect, re-encoding each path segment and keeping port and query
                    if (get != null) {
                        get.abort();
                    }
                    // The first non-empty Location value is used; with no usable value, location
                    // is null or empty and new URL throws, which lands in the catch.
                    Header[] headers = response.getHeaders("Location");
                    String location = null;
                    for (Header header : headers) {
                        location = header.getValue();
                        if (!TextUtils.isEmpty(location)) {
                            break;
                        }
                    }
                    URL url = new URL(location);
                    String host = url.getAuthority();
                    String path = url.getPath();
                    String[] pathParam = path.split("/");
                    StringBuffer realPath = new StringBuffer();
                    realPath.append(url.getProtocol()).append("://").append(host);
                    for (String spath : pathParam) {
                        if (!TextUtils.isEmpty(spath)) {
                            realPath.append("/").append(URLEncoder.encode(Uri.decode(spath)));
                        }
                    }
                    // Segments are decoded first so "my%20file" is not encoded twice. URLEncoder
                    // turns spaces into '+', and a literal '+' becomes %2B, so only spaces change
                    // here: "my file" -> "my+file" -> "my%20file". The query is kept as given.
                    realUri = realPath.toString().replace("+", "%20") + (url.getQuery() != null ? "?" + url.getQuery() : "");
                    // Throwing routes through the catch and finally, which release this response's
                    // connection before the next pass requests the new realUri.
                    throw new Exception();
                } else if (416 == responseCode) {
                    // The next pass repeats the request without a Range header; continue still
                    // runs the finally block, which closes this attempt's connection and file.
                    isRangeNotSatisfiable = true;
                    retryCount--;
                    continue;
                } else if ((206 == responseCode && isUseRange) || (200 == responseCode && !isUseRange)) {
                    // 得到内容大小
                    HttpEntity entity = response.getEntity();
                    // getContentLength returns -1 when the server sends no length.
                    long total = entity.getContentLength();
                    // After a 416 the request had no Range, so total is the full size. For
                    // example, 10000 on disk and 10000 reported means the file is complete; any
                    // other value deletes the file so the next pass starts from zero.
                    if (isRangeNotSatisfiable) {
                        if (total == startByte) {
                            isFinish = true;
                            info.setTotal(total);
                            log("直接完成下载");
                            break;
                        } else {
                            log("对不上，删了重新下");
                            isRangeNotSatisfiable = false;
                            file.delete();
                            retryCount--;
                            throw new Exception();
                        }
                    }
                    // Progress starts from the bytes already on disk, so a resumed download does
                    // not restart its count at zero.
                    info.setDownloaded(startByte);
                    // For a 206, Content-Length is only the remaining part. For example, 4000
                    // bytes on disk plus 6000 remaining gives a total of 10000. An unknown length
                    // (-1) stays -1.
                    info.setTotal(total < 0 ? total : (startByte + total));
                    log(Thread.currentThread().getId() + "---taskId:" + info.getTaskId() + "---raf.getFilePointer after seek:" + raf.getFilePointer() + "---Total:" + info.getTotal());

                    // An unknown Content-Length gives a total of -1, which reads to end of stream.
                    if ((startByte < info.getTotal()) || (info.getTotal() <= 0)) {
                        content = entity.getContent();
                        byte[] b = new byte[1024];
                        int s = 0;
                        long pStartTime = System.currentTimeMillis();
                        int tb = 0;
                        // Cancellation is checked after each read, so a cancelled task can stop
                        // with one read buffer of up to 1024 bytes not written.
                        while ((s = content.read(b)) != -1) {
                            if (isCancelled()) {
                                break;
                            }
                            // 一旦能读到东西，就重置错误次数
                            retryCount = 0;
                            raf.write(b, 0, s);
                            // notify progress
                            info.setDownloaded(info.getDownloaded() + s);
                            long pEndTime = System.currentTimeMillis();
                            // 1秒更新一次
                            tb += s;
                            // Speed is bytes per second over the window since the last update:
                            // 3000 bytes in 1500 ms gives 3000*1000/1500 = 2000. tb and pStartTime
                            // are reset together to start the next window.
                            if (pEndTime > pStartTime + 1000) {
                                setDownloadSpeed((int) ((tb * 1000L) / (pEndTime - pStartTime)));
                                if (listener != null) {
                                    listener.updateProgress(this);
                                }
                                pStartTime = pEndTime;
                                tb = 0;
                            }
                        }
                        // Reaching end of stream marks the download finished; the byte count is
                        // not compared with the total here.
                        if (!isCancelled()) {
                            isFinish = true;
                        }
                    } else {
                        isFinish = true;
                    }
                } else {
                    // Any other status, including a 200 when a Range was sent or a 206 without
                    // one, is counted as a failed attempt.
                    throw new Exception();
                }
            } catch (Exception e) {
                // An exception after cancellation is not counted, and the loop condition then ends
                // the loop.
                if (!isCancelled()) {
                    retryCount++;
                    log("重试 retryCount:" + retryCount);
                    log("FileDownloadr Exception:" + ((e != null) ? e.getClass().getSimpleName() : "error null") + "---" + info.getTaskId());
                    if (e != null) {
                        if (DownloadLog.isDebug) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                // Runs after every pass, including the continue after a 416 and each break, so
                // each pass opens its own file handle and connection.
                try {
                    // 关闭连接
                    if (get != null) {
                        get.abort();
                    }
                    if (client != null) {
                        client.getConnectionManager().shutdown();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    if (content != null) {
                        content.close();
                    }
                } catch (Exception e) {
                    if (e != null) {
                        if (DownloadLog.isDebug) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Download task finish
         */
        if (listener != null) {
            // With no listener, neither used time nor state is updated here.
            info.setUsedTime(info.getUsedTime() + (System.currentTimeMillis() - startDownloadTime));
            if (isFinish) {
                info.setState(DownloadInfo.DownloadState.FINISHED);
                listener.finishDownload(this);
                log("download finish----------");
            } else if (!this.isCancel) {
                info.setState(DownloadInfo.DownloadState.ERROR);
                listener.errorDownload(this);
                log("download error----------");
            }
        }
        log("FileDownloader:isCancelled():" + isCancelled() + ",finish:" + isFinish);
        if (isCancelled()) {
            log("info.getDownloaded():" + info.getDownloaded() + "," + "info.getTotal():" + info.getTotal() + " cancelled ");
        } else {
            log("info.getDownloaded():" + info.getDownloaded() + "," + "info.getTotal():" + info.getTotal() + " successfully");
        }
    }

    /**
     * Goes to a file named after the task id, and only while DownloadLog debugging is on.
     */
    public void log(String msg) {
        DownloadLog.logFile(msg, info.getTaskId() + ".log");
    }
}
