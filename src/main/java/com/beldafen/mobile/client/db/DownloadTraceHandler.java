/*
 * Persists download tasks as rows in the table behind DBContentProvider.URI_DOWNLOADS, keyed by
 * taskId, and rebuilds DownloadTaskBean objects from those rows. Each row merges the game fields
 * of an H5GameBean with the progress fields of a DownloadInfo plus the download URL and local
 * path. Rows in state FINISHED count as downloaded and rows in any other state as downloading; the
 * list readers return both ordered by createdTime. addDownload and the deletes (except
 * deleteAllDownloading) call StateReceiver.updataDownload so listeners can refresh, while
 * updateDownload does not.
 */
package com.beldafen.mobile.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.download.DownloadListenerImpl;
import com.beldafen.mobile.client.download.DownloadTaskBean;
import com.beldafen.mobile.client.receiver.StateReceiver;
import com.qualator.global.duplayerloader.bean.DownloadInfo;

import java.util.ArrayList;

public class DownloadTraceHandler {
	/**
	 * Used for every provider call and handed to each DownloadListenerImpl built when a row is
	 * turned back into a task.
	 */
	private Context context;

	public DownloadTraceHandler(Context context) {
		this.context = context;
	}

	/**
	 * The result starts as true and becomes false only when the provider reports zero rows
	 * removed; the broadcast is sent only when at least one row went.
	 */
	public boolean deleteDownload(String taskId) {
		boolean delete = true;
		try {
			int result = context.getContentResolver().delete(DBContentProvider.URI_DOWNLOADS,
					"taskId=?", new String[] { "" + taskId });
			if (result == 0) {
				delete = false;
			} else {
				StateReceiver.updataDownload(context);
			}
		} catch (Exception e) {
		}
		return delete;
	}

	/**
	 * Issues one delete per id, then sends a single broadcast for the batch, even for an empty
	 * list or when nothing matched. Nothing is caught here, so an exception part way leaves the
	 * earlier rows deleted and skips the broadcast.
	 */
	public void deleteDownload(ArrayList<String> taskIdList) {
		for (String taskId : taskIdList) {
			context.getContentResolver().delete(DBContentProvider.URI_DOWNLOADS, "taskId=?",
					new String[] { "" + taskId });
		}
		StateReceiver.updataDownload(context);
	}

	/**
	 * Rewrites the row whose taskId matches the task's info with its current game, progress, URL
	 * and path values. Unlike fillValues it leaves taskId and fileSize as stored. Any exception,
	 * including one from a null game bean or info, is printed and dropped, and no broadcast is
	 * sent.
	 */
	public void updateDownload(DownloadTaskBean dbBean) {
		try {
			ContentValues values = new ContentValues();
			values.put("gid", dbBean.getGameBean().getId());
			values.put("name", dbBean.getGameBean().getName());
			values.put("orientation", dbBean.getGameBean().getOrientation());
			values.put("score", dbBean.getGameBean().getScore());
			values.put("imageurl", dbBean.getGameBean().getImage());
			values.put("playurl", dbBean.getGameBean().getPlayUrl());

			values.put("createdTime", dbBean.getInfo().getCreateTime());
			values.put("startTime", dbBean.getInfo().getStartTime());
			values.put("usedTime", dbBean.getInfo().getUsedTime());
			values.put("downloaded", dbBean.getInfo().getDownloaded());
			values.put("total", dbBean.getInfo().getTotal());
			values.put("state", dbBean.getInfo().getState().toInt());

			values.put("downloadUrl", dbBean.getUri());
			values.put("path", dbBean.getPath());
			context.getContentResolver().update(DBContentProvider.URI_DOWNLOADS, values,
					"taskId=?", new String[] { dbBean.getInfo().getTaskId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row matching the id as a task, or null when no row matches or reading
	 * fails.
	 */
	public DownloadTaskBean getDownloadTaskBean(String taskId) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(DBContentProvider.URI_DOWNLOADS, null,
					"taskId=?", new String[] { "" + taskId }, null);
			// If the query returned a null cursor, this call throws, the catch prints it and the
			// method falls through to return null.
			if (c.getCount() <= 0) {
				return null;
			}
			// A new cursor sits before its first row, so it must be moved before any column is
			// read.
			c.moveToFirst();
			H5GameBean h5GameBean = new H5GameBean();
			h5GameBean.setId(c.getString(c.getColumnIndex("gid")));
			h5GameBean.setName(c.getString(c.getColumnIndex("name")));
			h5GameBean.setOrientation(c.getInt(c.getColumnIndex("orientation")));
			h5GameBean.setScore(c.getFloat(c.getColumnIndex("score")));
			h5GameBean.setImage(c.getString(c.getColumnIndex("imageurl")));
			h5GameBean.setPlayUrl(c.getString(c.getColumnIndex("playurl")));
			// fileSize is only ever written at insert time by fillValues.
			h5GameBean.setFileSize(c.getString(c.getColumnIndex("fileSize")));

			String taskid = c.getString(c.getColumnIndex("taskId"));
			String path = c.getString(c.getColumnIndex("path"));
			// Times and sizes are read as strings and parsed; a null or non-numeric value throws
			// NumberFormatException, which the catch turns into a null result.
			long createTime = Long.parseLong(c.getString(c.getColumnIndex("createdTime")));
			long startTime = Long.parseLong(c.getString(c.getColumnIndex("startTime")));
			long usedTime = Long.parseLong(c.getString(c.getColumnIndex("usedTime")));
			long downloaded = Long.parseLong(c.getString(c.getColumnIndex("downloaded")));
			long total = Long.parseLong(c.getString(c.getColumnIndex("total")));
			int state = Integer.parseInt(c.getString(c.getColumnIndex("state")));
			String downloadUrl = c.getString(c.getColumnIndex("downloadUrl"));
			DownloadInfo info = new DownloadInfo(taskid, createTime, startTime, usedTime, downloaded, total,
					DownloadInfo.DownloadState.toDownloadState(state));
			return new DownloadTaskBean(downloadUrl, path, info, new DownloadListenerImpl(context), h5GameBean);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// finally also runs on the early return for an empty result, so the cursor is closed
			// on that path too; a failure closing a null cursor is swallowed.
			try {
				c.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Works like the taskId lookup but matches on a state code, which is concatenated into the
	 * selection instead of bound as an argument. No sort order is given, so when several rows
	 * share the state, which one is returned depends on the provider's row order.
	 */
	public DownloadTaskBean getDownloadTaskBean(DownloadInfo.DownloadState downloadstate) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(DBContentProvider.URI_DOWNLOADS, null,
					"state=" + downloadstate.toInt(), null, null);
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToFirst();
			H5GameBean h5GameBean = new H5GameBean();
			h5GameBean.setId(c.getString(c.getColumnIndex("gid")));
			h5GameBean.setName(c.getString(c.getColumnIndex("name")));
			h5GameBean.setOrientation(c.getInt(c.getColumnIndex("orientation")));
			h5GameBean.setScore(c.getFloat(c.getColumnIndex("score")));
			h5GameBean.setImage(c.getString(c.getColumnIndex("imageurl")));
			h5GameBean.setPlayUrl(c.getString(c.getColumnIndex("playurl")));
			h5GameBean.setFileSize(c.getString(c.getColumnIndex("fileSize")));

			String taskid = c.getString(c.getColumnIndex("taskId"));
			String path = c.getString(c.getColumnIndex("path"));
			long createTime = Long.parseLong(c.getString(c.getColumnIndex("createdTime")));
			long startTime = Long.parseLong(c.getString(c.getColumnIndex("startTime")));
			long usedTime = Long.parseLong(c.getString(c.getColumnIndex("usedTime")));
			long downloaded = Long.parseLong(c.getString(c.getColumnIndex("downloaded")));
			long total = Long.parseLong(c.getString(c.getColumnIndex("total")));
			int state = Integer.parseInt(c.getString(c.getColumnIndex("state")));
			String downloadUrl = c.getString(c.getColumnIndex("downloadUrl"));
			DownloadInfo info = new DownloadInfo(taskid, createTime, startTime, usedTime, downloaded, total,
					DownloadInfo.DownloadState.toDownloadState(state));
			return new DownloadTaskBean(downloadUrl, path, info, new DownloadListenerImpl(context), h5GameBean);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Returns all FINISHED tasks, oldest createdTime first since the sort order has no direction.
	 * The list is empty when nothing matched, because cursorToTasks returns an empty list for a
	 * null or empty cursor, and null only when the query itself throws.
	 */
	public ArrayList<DownloadTaskBean> getAllDownloaded() {
		ArrayList<DownloadTaskBean> list = null;
		try {
			Cursor c = context.getContentResolver().query(DBContentProvider.URI_DOWNLOADS, null,
					"state=?", new String[] { "" + DownloadInfo.DownloadState.FINISHED.toInt() },
					"createdTime");
			list = cursorToTasks(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Runs the same query as getAllDownloaded but keeps only each task's game bean, in the same
	 * createdTime order.
	 */
	public H5GameListBean getAllFinishedGames() {
		H5GameListBean list = null;
		try {
			Cursor c = context.getContentResolver().query(DBContentProvider.URI_DOWNLOADS, null,
					"state=?", new String[] { "" + DownloadInfo.DownloadState.FINISHED.toInt() },
					"createdTime");
			ArrayList<DownloadTaskBean> tasks = cursorToTasks(c);
			list = new H5GameListBean();
			for (DownloadTaskBean taskBean : tasks) {
				list.add(taskBean.getGameBean());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Resets the result so a partly filled list is not returned after a failure.
			list = null;
		}
		return list;
	}

	/**
	 * 查询正在下载的任务
	 */
	public ArrayList<DownloadTaskBean> getAllDownloading() {
		// Any row whose state is not FINISHED is included, whatever that state is; null is
		// returned only if the query throws.
		ArrayList<DownloadTaskBean> beans = null;
		try {
			Cursor c = context.getContentResolver().query(DBContentProvider.URI_DOWNLOADS, null,
					"state<>?", new String[] { "" + DownloadInfo.DownloadState.FINISHED.toInt() },
					"createdTime");
			beans = cursorToTasks(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Removes every row not in FINISHED and returns true only when at least one was removed;
	 * exceptions give false. No broadcast is sent here.
	 */
	public boolean deleteAllDownloading() {
		try {
			int count = context.getContentResolver().delete(DBContentProvider.URI_DOWNLOADS,
					"state<>?", new String[] { "" + DownloadInfo.DownloadState.FINISHED.toInt() });
			if (count <= 0) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Removes every FINISHED row, broadcasts only when at least one went, and returns whether any
	 * did; exceptions give false.
	 */
	public boolean deleteAllDownloaded() {
		try {
			int count = context.getContentResolver().delete(DBContentProvider.URI_DOWNLOADS,
					"state=?", new String[] { "" + DownloadInfo.DownloadState.FINISHED.toInt() });
			boolean hasChange = false;
			if (count > 0) {
				hasChange = true;
			}
			if (hasChange) {
				StateReceiver.updataDownload(context);
			}
			if (count <= 0) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Inserts a full row from fillValues, including taskId and fileSize, then broadcasts; on an
	 * exception it is printed and no broadcast is sent.
	 */
	public void addDownload(DownloadTaskBean dbBean) {
		try {
			ContentValues values = new ContentValues();
			fillValues(values, dbBean);
			context.getContentResolver().insert(DBContentProvider.URI_DOWNLOADS, values);
			StateReceiver.updataDownload(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns every row into a task in cursor order and closes the cursor. If a row throws, for
	 * example on an unparsable number, the tasks built from earlier rows are returned and the rest
	 * are dropped.
	 */
	private ArrayList<DownloadTaskBean> cursorToTasks(Cursor c) {
		ArrayList<DownloadTaskBean> list = new ArrayList<DownloadTaskBean>();
		// A null cursor returns before the try, so there is nothing to close.
		if (c == null) {
			return list;
		}
		try {
			if (c.getCount() <= 0) {
				return list;
			}
			c.moveToFirst();

			// moveToNext at the end of each pass eventually moves past the last row, which ends
			// the loop.
			while (!c.isAfterLast()) {
				H5GameBean h5GameBean = new H5GameBean();
				h5GameBean.setId(c.getString(c.getColumnIndex("gid")));
				h5GameBean.setName(c.getString(c.getColumnIndex("name")));
				h5GameBean.setOrientation(c.getInt(c.getColumnIndex("orientation")));
				h5GameBean.setScore(c.getFloat(c.getColumnIndex("score")));
				h5GameBean.setImage(c.getString(c.getColumnIndex("imageurl")));
				h5GameBean.setPlayUrl(c.getString(c.getColumnIndex("playurl")));
				h5GameBean.setFileSize(c.getString(c.getColumnIndex("fileSize")));

				String taskid = c.getString(c.getColumnIndex("taskId"));
				String path = c.getString(c.getColumnIndex("path"));
				long createTime = Long.parseLong(c.getString(c.getColumnIndex("createdTime")));
				long startTime = Long.parseLong(c.getString(c.getColumnIndex("startTime")));
				long usedTime = Long.parseLong(c.getString(c.getColumnIndex("usedTime")));
				long downloaded = Long.parseLong(c.getString(c.getColumnIndex("downloaded")));
				long total = Long.parseLong(c.getString(c.getColumnIndex("total")));
				int state = Integer.parseInt(c.getString(c.getColumnIndex("state")));
				String downloadUrl = c.getString(c.getColumnIndex("downloadUrl"));
				DownloadInfo info = new DownloadInfo(taskid, createTime, startTime, usedTime, downloaded, total,
						DownloadInfo.DownloadState.toDownloadState(state));
				DownloadTaskBean dbBean = new DownloadTaskBean(downloadUrl, path, info,
						new DownloadListenerImpl(context), h5GameBean);
				list.add(dbBean);
				c.moveToNext();
			}
		} catch (Exception e) {
			return list;
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Writes the same column names that getDownloadTaskBean and cursorToTasks read back, so a
	 * column renamed here must be renamed there as well.
	 */
	private static void fillValues(ContentValues values, DownloadTaskBean dbBean) {
		values.put("taskId", dbBean.getInfo().getTaskId());
		values.put("gid", dbBean.getGameBean().getId());
		values.put("name", dbBean.getGameBean().getName());
		values.put("orientation", dbBean.getGameBean().getOrientation());
		values.put("score", dbBean.getGameBean().getScore());
		values.put("imageurl", dbBean.getGameBean().getImage());
		values.put("playurl", dbBean.getGameBean().getPlayUrl());

		values.put("createdTime", dbBean.getInfo().getCreateTime());
		values.put("startTime", dbBean.getInfo().getStartTime());
		values.put("usedTime", dbBean.getInfo().getUsedTime());
		values.put("downloaded", dbBean.getInfo().getDownloaded());
		values.put("total", dbBean.getInfo().getTotal());
		values.put("state", dbBean.getInfo().getState().toInt());

		values.put("downloadUrl", dbBean.getUri());
		values.put("path", dbBean.getPath());
		values.put("fileSize", dbBean.getGameBean().getFileSize());
	}
}
