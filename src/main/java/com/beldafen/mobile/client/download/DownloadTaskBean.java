package com.beldafen.mobile.client.download;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.qualator.global.duplayerloader.DownloadListener;
import com.qualator.global.duplayerloader.bean.DownloadInfo;
import com.qualator.global.duplayerloader.task.DownloadTaskImpl;
import com.xl.threadpool.BaseTask;

import java.io.Serializable;

/**
 * Adds the game it belongs to onto a download task from the loader library, so the listener can
 * unzip, report and create a shortcut for that game. Tasks are ordered by creation time.
 */
public class DownloadTaskBean extends DownloadTaskImpl implements Serializable {
  
  private H5GameBean gameBean;

  public DownloadTaskBean(String url, String path, DownloadInfo info, DownloadListener listener,H5GameBean gameBean) {
    super(url, path, info, listener);
    this.gameBean=gameBean;
  }



public H5GameBean getGameBean() {
	return gameBean;
}



public void setGameBean(H5GameBean gameBean) {
	this.gameBean = gameBean;
}



@Override
public int compareTo(BaseTask another) {
  	// 按照创建时间排序
  	return Long.compare(getInfo().getCreateTime(), ((DownloadTaskBean) another).getInfo().getCreateTime());
  }

}
