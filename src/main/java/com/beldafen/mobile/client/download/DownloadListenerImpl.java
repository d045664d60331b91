/*
 * Handles the lifecycle callbacks of each download task. A start marks the task STARTED, saves it
 * and broadcasts. A finish first unzips the archive into the games folder, then marks the task
 * FINISHED, moves it from the downloading map to the downloaded map and sends statistics, a
 * broadcast and a shortcut. An error marks the task ERROR, or TOSTART when the network is gone.
 * Every state change is written through the trace handler, so the lists DownloadManager.init
 * rebuilds from the database match what was last shown.
 */
package com.beldafen.mobile.client.download;

import android.content.Context;
import android.content.Intent;

import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.db.DownloadTraceHandler;
import com.beldafen.mobile.client.receiver.StateReceiver;
import com.beldafen.mobile.client.tools.NetWorkTypeUtils;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.tools.ZIPTools;
import com.qualator.global.duplayerloader.DownloadListener;
import com.qualator.global.duplayerloader.bean.DownloadInfo.DownloadState;
import com.qualator.global.duplayerloader.utils.DownloadLog;

import java.io.IOException;
import java.util.zip.ZipException;

/**
 * 下载监听器实现类
 *
 */
public class DownloadListenerImpl implements DownloadListener<DownloadTaskBean> {

  /**
   * These actions go out as bare broadcasts with no extras, so receivers learn only that something
   * changed and must read the pool or database again.
   */
  public static final String BROADCAST_START = "BROADCAST_START";

  public static final String BROADCAST_FINISH = "BROADCAST_FINISH";

  public static final String BROADCAST_ERROR = "BROADCAST_ERROR";

  public static final String BROADCAST_UPDATE = "BROADCAST_UPDATE";

  // 当前Context
  protected Context context;

  private DownloadTraceHandler traceHandler;


  /**
   * The context is kept for the lifetime of the listener and is used for every broadcast,
   * statistic and shortcut this task sends.
   */
  public DownloadListenerImpl(Context context) {
    super();
    this.context = context;
    this.traceHandler = DBManager.getInstance().getDownloadTraceHandler();
  }

  @Override
  public boolean preDownload(DownloadTaskBean task) {
    // A download may begin only while some network is available; Wi-Fi and storage are not checked
    // here.
    return NetWorkTypeUtils.isNetAvailable();
  }

  @Override
  public void startDownload(DownloadTaskBean task) {
    DownloadLog.log("startDownload---taskId:" + task.getInfo().getTaskId());
    // 更改状态
    task.getInfo().setState(DownloadState.STARTED);
    traceHandler.updateDownload(task);

    // 发送广播
    Intent intent = new Intent();
    intent.setAction(BROADCAST_START);
    context.sendBroadcast(intent);
  }

  @Override
  public void updateProgress(DownloadTaskBean task) {
  }

  @Override
  public void finishDownload(DownloadTaskBean task){
	  try {
		// The archive at the task path is extracted under gamesAbsPath using the game id. If
		// extraction throws, the task goes through errorDownload instead and stays in the
		// downloading map, so it never reaches FINISHED or sends the finish broadcast.
		ZIPTools.upZipFile(task.getPath(), DownloadTools.gamesAbsPath, task.getGameBean().getId());
	} catch (ZipException e) {
		e.printStackTrace();
		errorDownload(task);
		return;
	} catch (IOException e) {
		e.printStackTrace();
		errorDownload(task);
		return;
	}
    DownloadLog.log("finishDownload---taskId:" + task.getInfo().getTaskId());
    // 更改状态
    task.getInfo().setState(DownloadState.FINISHED);

    // 统计信息
    StatisticsTool
        .get()
        .downloadFinish(context, task.getGameBean().getId(), task.getGameBean().getName(),
            task.getGameBean().getDownloadUrl());
    synchronized (traceHandler) {
      traceHandler.updateDownload(task);// 下载完成，更新数据中的状态
      DownloadStaticPool.downloadingTasks.remove(task.getInfo().getTaskId());
      DownloadStaticPool.downloadedTasks.put(task.getInfo().getTaskId(), task);
    }
    // State broadcasts and the shortcut follow the map move, so anything they trigger already sees
    // the task under downloadedTasks.
    StateReceiver.updataDownload(context);
    // 发送下载完成广播
    Intent intent = new Intent();
    intent.setAction(BROADCAST_FINISH);
    context.sendBroadcast(intent);
    // 创建快捷方式
    UITools.createGameShortCutIcon(context, task.getGameBean());
  }

  @Override
  public void errorDownload(DownloadTaskBean task) {
    DownloadLog.log("errorDownload---taskId:" + task.getInfo().getTaskId());
    // 更改状态,若是因无网络，则加入自动重试队列
    if (!NetWorkTypeUtils.isNetAvailable()) {
      // With no network the task is parked as TOSTART in the single runningTask slot, which
      // resumeAllDownload restarts first. A second offline failure replaces whatever task was in
      // that slot.
      task.getInfo().setState(DownloadState.TOSTART);
      DownloadStaticPool.runningTask = task;
    } else {
      task.getInfo().setState(DownloadState.ERROR);
    }
    traceHandler.updateDownload(task);
    // 发送下载失败广播
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    context.sendBroadcast(intent);
  }
}
