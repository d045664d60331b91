/*
 * Callbacks a DownloadTask reports to; returning false from preDownload makes the task skip its
 * download.
 */
package com.qualator.global.duplayerloader;

import com.qualator.global.duplayerloader.task.DownloadTask;

public abstract interface DownloadListener<T extends DownloadTask> {
  public abstract boolean preDownload(T task);
  
  public abstract void startDownload(T task);
  
  public abstract void finishDownload(T task);
  
  public abstract void updateProgress(T task);
  
  public abstract void errorDownload(T task);
}
