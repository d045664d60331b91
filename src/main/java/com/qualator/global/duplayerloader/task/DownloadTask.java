/*
 * Drives one download job on the shared pool. start resets the task and submits it, and the pool
 * later calls run. run first lets the listener veto the job, then checks cancellation, creates the
 * parent directories and marks the info STARTED. Only after that does it hand off to the
 * subclass's onDownloading. The listener is optional and is checked before each callback.
 */
package com.qualator.global.duplayerloader.task;

import com.qualator.global.duplayerloader.DownloadListener;
import com.qualator.global.duplayerloader.bean.DownloadInfo;

import java.io.File;

public abstract class DownloadTask extends DownloadBaseTask {
  protected String url;
  protected String uri;
  protected String path;
  protected DownloadListener<DownloadTask> listener;
  protected DownloadInfo info;
  protected int downloadSpeed;
  protected File file;

  protected DownloadTask(String uri, String path, DownloadInfo info, DownloadListener<DownloadTask> listener)
  {
    this.uri = uri;
    this.path = path;
    this.info = info;
    this.listener = listener;
  }

  @Override
  public int run()
  {
    if (prepareDownload()) {
      onDownloading();
    }

    // The same value is returned whether or not the download went ahead.
    return 1;
  }

  /**
   * Synchronized so that two start calls on one task cannot interleave the reset and the
   * submission.
   */
  public synchronized boolean start()
  {
    this.isCancel = false;
    this.info.setState(DownloadInfo.DownloadState.TOSTART);
    this.downloadSpeed = 0;

    int state = mThreadPool.addNewTask(this);
    boolean result = false;
    // Pool code 0 marks the info STARTED but returns false, code 1 returns false, code 2 returns
    // true, and any other code returns false.
    switch (state) {
    case 0:
        this.info.setState(DownloadInfo.DownloadState.STARTED);
        break;
    case 1:
        break;
    case 2:
        result = true;
    }

    return result;
  }

  private boolean prepareDownload()
  {
    boolean result = false;
    // A listener that returns false from preDownload stops the job before any file work or state
    // change.
    if ((this.listener != null) && (!this.listener.preDownload(this))) {
      return result;
    }

    if (isCancelled()) {
      return result;
    }

    this.file = new File(this.path);
    // Missing parent directories are created so that the subclass can write to the file.
    if (!this.file.getParentFile().exists()) {
      this.file.getParentFile().mkdirs();
    }
    this.info.setState(DownloadInfo.DownloadState.STARTED);
    if (this.listener != null) {
      this.listener.startDownload(this);
    }
    result = true;

    return result;
  }

  //getter and setter below

  public String getUri() {
    return this.uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getPath() {
    return this.path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public int getDownloadSpeed() {
    return this.downloadSpeed;
  }

  public void setDownloadSpeed(int downloadSpeed) {
    this.downloadSpeed = downloadSpeed;
  }

  public DownloadInfo getInfo() {
    return this.info;
  }

  public void setInfo(DownloadInfo info) {
    this.info = info;
  }

  public DownloadListener<DownloadTask> getListener() {
    return this.listener;
  }

  public void setListener(DownloadListener<DownloadTask> listener) {
    this.listener = listener;
  }

  //abstract method() below
  
  public abstract void onDownloading();
}
