/*
 * Acts as the entry point of the download module and keeps DownloadStaticPool in step with the
 * database. init must run first: it creates the download folder and fills the downloading and
 * downloaded maps from stored rows. Adding a task checks network and storage, starts the task,
 * then lists and stores it. Pause, stop, resume and delete change a task's state or remove it in
 * both the pool and the database. Most public methods lock the singleton, so they run one at a
 * time. The lookups read the shared maps without that lock.
 */
package com.beldafen.mobile.client.download;

import android.content.Context;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.db.DownloadTraceHandler;
import com.beldafen.mobile.client.tools.ConfigurationTools;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.qualator.global.duplayerloader.bean.DownloadInfo;
import com.qualator.global.duplayerloader.bean.DownloadInfo.DownloadState;
import com.qualator.global.duplayerloader.utils.DownloadLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 下载器，下载模块入口类
 *
 */
public class DownloadManager {

  /**
   * The instance is created lazily by getInstance under the class lock and is never reset.
   */
  public static DownloadManager instance;

  /**
   * Set when the manager is built; this class only reads and writes it through the accessors at
   * the end.
   */
  private long updateTime = System.currentTimeMillis();

  /**
   * 操作持久化数据类
   */
  private DownloadTraceHandler traceHandler;

  private DownloadManager() {
    traceHandler = DBManager.getInstance().getDownloadTraceHandler();
    DownloadLog.setDebug(ConfigurationTools.isDebug());
  }

  public synchronized static DownloadManager getInstance() {
    if (instance == null) {
      instance = new DownloadManager();
    }
    return instance;
  }

  /**
   * 初始化下载文件夹。并初始化下载数据，用于界面显示
   */
  public void init() {
    // A null path means no writable card was found; folder creation is then skipped, but the lists
    // are still loaded.
    if (DownloadTools.downloadAbsPath != null) {
      File f = new File(DownloadTools.downloadAbsPath);
      if (!f.exists()) {
        f.mkdirs();
      }
    }
    loadDownloadingTasks();
    loadDownloadedTasks();
  }

  /**
   * 初始化正在下载列表，用于界面显示
   */
  private synchronized void loadDownloadingTasks() {
    ArrayList<DownloadTaskBean> taskList = traceHandler.getAllDownloading();
    // Each load clears the map before refilling it, so calling init again replaces the lists
    // rather than adding duplicates.
    DownloadStaticPool.downloadingTasks.clear();
    for (DownloadTaskBean task : taskList) {
      DownloadStaticPool.downloadingTasks.put(task.getInfo().getTaskId(), task);
    }
  }

  /**
   * 初始化已完成列表，用于界面显示
   */
  private synchronized void loadDownloadedTasks() {
    ArrayList<DownloadTaskBean> taskList = traceHandler.getAllDownloaded();
    DownloadStaticPool.downloadedTasks.clear();
    for (DownloadTaskBean task : taskList) {
      DownloadStaticPool.downloadedTasks.put(task.getInfo().getTaskId(), task);
    }
  }

  /**
   * 添加下载，先检查是否可以下载
   * 
   * @param context
   * @param key
   *          URL
   * @return
   */
  public synchronized boolean addDownload(Context context, String key, H5GameBean gameBean) {
    boolean isAdded = false;
    // canDownload may show a toast or a mobile-data dialog and return false. The dialog buttons
    // add the task themselves later, so false here does not mean the task was refused.
    if (DownloadTools.canDownload(context, key, gameBean)) {
      isAdded = addDownloadTask(context, key, gameBean, false);
    }
    return isAdded;
  }

  /**
   * 添加下载任务
   * 
   * @param context
   * @param key
   *          URL
   * @param toStop
   *          添加后是否停止，等待之后开始
   * @return 任务是否已添加
   */
  synchronized boolean addDownloadTask(Context context, String key, H5GameBean gameBean, boolean toStop) {
    boolean isAdded = false;
    // Tasks are keyed by the MD5 of the URL. The same URL always maps to one id, and that id is
    // checked in both maps below.
    String taskId = DownloadTools.getTaskIdByUrl(key);
    DownloadLog.log("addDownload--taskid:" + taskId);
    // The file name is the key itself plus ".zip". For a key "abc" this gives downloadAbsPath +
    // "/abc.zip".
    String filePath = DownloadTools.getDownloadPath(key);
    // A task already listed, whether downloading or finished, is not added again, and the method
    // returns false.
    if (!DownloadStaticPool.downloadingTasks.containsKey(taskId)
        && !DownloadStaticPool.downloadedTasks.containsKey(taskId)) {
      DownloadInfo info = new DownloadInfo(taskId);
      info.setCreateTime(System.currentTimeMillis());
      info.setStartTime(System.currentTimeMillis());
      DownloadTaskBean task = new DownloadTaskBean(gameBean.getDownloadUrl(), filePath, info, createListener(context),gameBean);
      // A download that finishes at once waits here until it is listed and stored (finishDownload
      // moves it under the same lock).
      synchronized (traceHandler) {
        // A task added to wait is listed as TOSTART and not started; the network change starts it.
        boolean isStarted = toStop || task.start();// 启动失败不予执行其他操作
        if (isStarted) {
          StatisticsTool.get().downloadAdd(context, gameBean.getId(), gameBean.getName(), gameBean.getDownloadUrl());
          DownloadStaticPool.downloadingTasks.put(taskId, task);
          traceHandler.addDownload(task);
          // The row is inserted first with the info as created. A waiting task then needs this
          // second write to store TOSTART.
          if (toStop) {
            task.getInfo().setState(DownloadState.TOSTART);
            traceHandler.updateDownload(task);
          }
          isAdded = true;
        }
      }
    } else {
      DownloadLog.log("下载任务已存在！！");
    }
    return isAdded;
  }

  /**
   * 是否拥有正在下载任务
   * 
   * @return
   */
  public boolean hasDownloading() {
    return DownloadStaticPool.downloadingTasks != null && DownloadStaticPool.downloadingTasks.size() > 0;
  }

  /**
   * 暂停下载
   * 
   * @param taskId
   *          任务ID
   */
  public synchronized void pauseDownload(String taskId) {
    if (DownloadStaticPool.downloadingTasks.containsKey(taskId)) {
      DownloadTaskBean task = DownloadStaticPool.downloadingTasks.get(taskId);
      // Only running or waiting tasks can be paused. PAUSED is not picked up by resumeAllDownload,
      // so a paused task stays idle until something else restarts it.
      if (task.getInfo().getState() == DownloadState.STARTED || task.getInfo().getState() == DownloadState.TOSTART) {
        task.getInfo().setState(DownloadState.PAUSED);
        task.cancel();
        traceHandler.updateDownload(task);
      }
    }
  }

  /**
   * 暂停全部下载
   */
  public synchronized void pauseAllDownload() {
    Set<String> keyList = DownloadStaticPool.downloadingTasks.keySet();
    for (String taskId : keyList) {
      // pauseDownload changes state but does not remove entries, so iterating the live key set
      // here does not disturb it.
      pauseDownload(taskId);
    }
  }

  /**
   * 停止所有下载
   */
  public synchronized void stopAllDownload() {
    Set<String> keyList = DownloadStaticPool.downloadingTasks.keySet();
    for (String taskId : keyList) {
      if (DownloadStaticPool.downloadingTasks.containsKey(taskId)) {
        DownloadTaskBean task = DownloadStaticPool.downloadingTasks.get(taskId);
        if (task.getInfo().getState() == DownloadState.STARTED || task.getInfo().getState() == DownloadState.TOSTART) {
          // Unlike pause, stopping leaves tasks as TOSTART, so the next resumeAllDownload starts
          // them all again.
          task.getInfo().setState(DownloadState.TOSTART);
          task.cancel();
          traceHandler.updateDownload(task);
        }
      }
    }
  }

  /**
   * 删除下载任务
   * 
   * @param list
   *          要删除的任务
   */
  public synchronized void deleteDownloaded(ArrayList<DownloadTaskBean> list) {
    for (DownloadTaskBean task : list) {
      // This overload removes entries from both maps and the database, but it does not delete the
      // downloaded file.
      task.cancel();
      DownloadStaticPool.downloadingTasks.remove(task.getInfo().getTaskId());
      DownloadStaticPool.downloadedTasks.remove(task.getInfo().getTaskId());
      traceHandler.deleteDownload(task.getInfo().getTaskId());
    }
  }

  /**
   * 删除下载任务
   * 
   * @param taskId
   *          任务ID
   * @param isDownloaded
   *          任务是否是已完成的
   */
  public synchronized void deleteDownloaded(String taskId, boolean isDownloaded) {
    // The flag picks one map; a task with this id in the other map is left untouched.
    LinkedHashMap<String, DownloadTaskBean> taskList =
        isDownloaded ? DownloadStaticPool.downloadedTasks : DownloadStaticPool.downloadingTasks;
    if (taskList.containsKey(taskId)) {
      DownloadTaskBean task = taskList.get(taskId);
      task.cancel();
      File file = new File(task.getPath());
      if (file.exists()) {
        file.delete();
      }
      taskList.remove(taskId);
      traceHandler.deleteDownload(taskId);
    }
  }

  /**
   * 删除下载任务
   * 
   * @param taskIdList
   *          任务ID列表
   * @param isDownloaded
   *          任务是否是已完成的
   */
  public synchronized void deleteDownloaded(ArrayList<String> taskIdList, boolean isDownloaded) {
    for (String taskId : taskIdList) {
      deleteDownloaded(taskId, isDownloaded);
    }
  }

  /**
   * 恢复全部下载任务
   */
  public synchronized void resumeAllDownload() {
    // This variant shows no UI. When there is no network, mobile data is not allowed, or there is
    // no card, nothing is resumed and runningTask stays set.
    if (DownloadTools.canDownload()) {
      String taskId = null;
      // 将当前下载任务添加入下载队列
      if (DownloadStaticPool.runningTask != null) {
        // The parked task is restarted before the others, and its id is remembered so the loop
        // below does not start it twice.
        taskId = DownloadStaticPool.runningTask.getInfo().getTaskId();
        if (DownloadStaticPool.downloadingTasks.containsKey(taskId)) {
          DownloadTaskBean task = DownloadStaticPool.downloadingTasks.get(taskId);
          if (task.start()) {
            traceHandler.updateDownload(task);
          }
        }
        // The slot is cleared even when the parked task is no longer in the downloading map.
        DownloadStaticPool.runningTask = null;
      }
      // 将全部任务添加入下载队列
      for (DownloadTaskBean task : DownloadStaticPool.downloadingTasks.values()) {
        // Both waiting and started tasks are restarted. The database is updated only when start
        // reports success.
        if ((task.getInfo().getState() == DownloadState.TOSTART || task.getInfo().getState() == DownloadState.STARTED)
            && !task.getInfo().getTaskId().equals(taskId)) {
          if (task.start()) {
            traceHandler.updateDownload(task);
          }
        }
      }
    }
  }

  /**
   * 获取指定下载任务
   *
   * @param key
   *          下载URL
   */
  public DownloadTaskBean getDownloadTask(String key) {
    try {
      String taskId = DownloadTools.getTaskIdByUrl(key);
      // The downloaded map is checked first, so a finished task wins over any stale downloading
      // entry with the same id.
      if (DownloadStaticPool.downloadedTasks.containsKey(taskId)) {
        return DownloadStaticPool.downloadedTasks.get(taskId);
      }
      if (DownloadStaticPool.downloadingTasks.containsKey(taskId)) {
        return DownloadStaticPool.downloadingTasks.get(taskId);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 获取下载文件状态
   *
   * @param key
   *          下载URL
   * @return
   */
  DownloadState getDownloadState(String key) {

    try {
      String taskId = DownloadTools.getTaskIdByUrl(key);
      if (DownloadStaticPool.downloadedTasks.containsKey(taskId)) {
        return DownloadStaticPool.downloadedTasks.get(taskId).getInfo().getState();
      }
      if (DownloadStaticPool.downloadingTasks.containsKey(taskId)) {
        return DownloadStaticPool.downloadingTasks.get(taskId).getInfo().getState();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Null means the URL is unknown to both maps, or the lookup threw.
    return null;
  }

  /**
   * 判断文件是否下载完成
   * 
   * @param key
   *          下载URL
   * @return
   */
  public Boolean getDownloadStatesIsFinished(String key) {
    DownloadState state = getDownloadState(key);
    // The result has three values: null for an unknown task, true for FINISHED, and false for any
    // other state.
    Boolean back = null;
    if (state != null) {
      back = (state == DownloadState.FINISHED) ? true : false;
    }
    return back;
  }

  /**
   * 获取已完成下载文件保存路径
   *
   * @param key
   *          下载URL
   * @return
   */
  public String getDownloadFilePath(String key) {
    String path = null;
    try {
      String taskId = DownloadTools.getTaskIdByUrl(key);
      // Only finished tasks yield a path; a task that is still downloading gives null.
      if (DownloadStaticPool.downloadedTasks.containsKey(taskId)) {
        path = DownloadStaticPool.downloadedTasks.get(taskId).getPath();
      }
    } catch (Exception e) {
    }

    return path;
  }

  private DownloadListenerImpl createListener(Context context) {
    // Each task gets its own listener bound to the context passed when the task was added.
    return new DownloadListenerImpl(context);
  }

  /*************************************
   * 
   * 获取与设置
   * 
   *************************************/
  public long getDownloadUpdata() {
    return updateTime;
  }

  public void setDownloadUpdata(long downloadUpdata) {
    this.updateTime = downloadUpdata;
  }

}
