/*
 * Holds the serializable progress record of one download: task id, byte counts, timing values and
 * a lifecycle state. Callers either start a new record from an id alone, or rebuild a saved one
 * through the full constructor. Everything after that is plain get and set. The nested enum
 * converts states to and from stable integer codes, so they can be stored as numbers.
 */
package com.qualator.global.duplayerloader.bean;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
  protected String taskId;
  protected long total;
  protected long downloaded;
  protected long createTime;
  protected long usedTime;
  protected long startTime;
  /**
   * A new record starts in TOSTART until a task moves it on.
   */
  protected DownloadState state = DownloadState.TOSTART;

  public DownloadInfo(String taskId) {
    this.taskId = taskId;
  }

  /**
   * Restores every field at once. The lastStartTime and lastUsedTimes arguments fill startTime and
   * usedTime.
   */
  public DownloadInfo(String taskId, long createTime, long lastStartTime, long lastUsedTimes, long downloaded, long total, DownloadState state) {
    this.taskId = taskId;
    this.createTime = createTime;
    this.startTime = lastStartTime;
    this.usedTime = lastUsedTimes;
    this.downloaded = downloaded;
    this.total = total;
    this.state = state;
  }

  public String getTaskId() {
    return this.taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public long getTotal() {
    return this.total;
  }

  public void setTotal(long total) {
    this.total = total;
  }

  public long getDownloaded() {
    return this.downloaded;
  }

  public void setDownloaded(long downloaded) {
    this.downloaded = downloaded;
  }

  public long getCreateTime() {
    return this.createTime;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public long getUsedTime() {
    return this.usedTime;
  }

  public void setUsedTime(long usedTime) {
    this.usedTime = usedTime;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public void setStartTime(long lastStartTime) {
    this.startTime = lastStartTime;
  }

  public DownloadState getState() {
    return this.state;
  }

  public void setState(DownloadState state) {
    this.state = state;
  }

  public static enum DownloadState {
    TOSTART(0), 
    STARTED(1), 
    PAUSED(2), 
    FINISHED(3), 
    ERROR(4);
    
    protected int state;

    private DownloadState(int state) {
      this.state = state;
    }

    public int toInt() {
      return this.state;
    }

    public static DownloadState toDownloadState(int state) {
      // TOSTART is the fallback, so 0, negative values and anything above 4 all map to TOSTART;
      // for example, 7 gives TOSTART.
      DownloadState downloadState = TOSTART;
      switch (state) {
        case 1:
          downloadState = STARTED;
          break;
        case 2:
          downloadState = PAUSED;
          break;
        case 3:
          downloadState = FINISHED;
          break;
        case 4:
          downloadState = ERROR;
          break;
        case 0:
      }

      return downloadState;
    }
  }

  /**
   * Error reasons kept as plain int codes from 0 to 4, separate from the DownloadState codes.
   */
  public static final class ERRORSTATE {
    public static final int OTHER = 0;
    public static final int FILE_NOT_FOUND = 1;
    public static final int IO_EXCEPTION = 2;
    public static final int MalformedURLException = 3;
    public static final int NET_NOT_AVAILABLE = 4;
  }
}
