/*
 * Holds shared static state that the manager and the listener read and change. It has two maps
 * from task id to task, one for finished downloads and one for unfinished ones, plus a single slot
 * for the task parked by a network loss. LinkedHashMap keeps insertion order, so lists show tasks
 * in the order they were loaded or added.
 */
package com.beldafen.mobile.client.download;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 任务存放池
 * 
 */
public class DownloadStaticPool {

  /*
   * 下载完成文件列表
   */
  public static LinkedHashMap<String, DownloadTaskBean> downloadedTasks =
      new LinkedHashMap<String, DownloadTaskBean>();


  /*
   * 下载中文件列表，用于保存当前数据，用于即时界面显示和更新
   */
  public static LinkedHashMap<String, DownloadTaskBean> downloadingTasks =
      new LinkedHashMap<String, DownloadTaskBean>();

  /*
   * 正在运行的任务，用于无网络暂停任务
   */
  public static DownloadTaskBean runningTask;
  
  /**
   * 
   * 获取全部下载任务
   * 
   * @return
   */
  public synchronized static ArrayList<DownloadTaskBean> all() {
    // all() locks on this class, not on DownloadManager, and returns a new list with the finished
    // tasks first and then the downloading ones.
    ArrayList<DownloadTaskBean> listTask = new ArrayList<DownloadTaskBean>();
    if (!downloadedTasks.isEmpty()) {
      for (String key : downloadedTasks.keySet()) {
        listTask.add(downloadedTasks.get(key));
      }
    }
    if (!downloadingTasks.isEmpty()) {
      for (String key : downloadingTasks.keySet()) {
        listTask.add(downloadingTasks.get(key));
      }
    }
    return listTask;
  }

}
