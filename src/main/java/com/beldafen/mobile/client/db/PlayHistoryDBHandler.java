/*
 * Keeps one play-history row per game id (gid) in the table behind URI_PLAYHISTORY, stamping every
 * write with the current time in savetime. save updates the game's row when it exists or inserts
 * one otherwise, then broadcasts through StateReceiver.updataHistory. The readers return games
 * newest first by savetime and differ only in how many rows they keep; each returns null, not an
 * empty list, when there is no history.
 */
package com.beldafen.mobile.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.receiver.StateReceiver;
import com.beldafen.mobile.client.tools.Tools;

public class PlayHistoryDBHandler {
	private Context context;

	public PlayHistoryDBHandler(Context context) {
		this.context = context;
	}

	/**
	 * Returns false only for a null bean. The existence check and the write run under the instance
	 * lock, so two saves of one id on this handler cannot both insert; the broadcast follows
	 * either path.
	 */
	public synchronized boolean save(H5GameBean h5GameBean) {
		boolean isSaved = false;
		if (h5GameBean != null) {
			if (hasHistory(h5GameBean.getId())) {
				updateHistory(h5GameBean);
			} else {
				ContentValues cv = toContentValues(h5GameBean);
				context.getContentResolver().insert(DBContentProvider.URI_PLAYHISTORY, cv);
			}
			StateReceiver.updataHistory(context);
			isSaved = true;
		}
		return isSaved;
	}

	private void updateHistory(H5GameBean h5GameBean) {
		if (h5GameBean != null) {
			ContentValues cv = toContentValues(h5GameBean);
			context.getContentResolver().update(DBContentProvider.URI_PLAYHISTORY, cv,
					"gid=?", new String[] { h5GameBean.getId() });
		}
	}

	/**
	 * The cursor is closed through Tools.closeCursor even though the method returns from inside
	 * the try.
	 */
	private synchronized boolean hasHistory(String id) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(DBContentProvider.URI_PLAYHISTORY,
					new String[] { "gid" }, "gid= ?",
					new String[] { id }, null);
			return cursor.getCount() > 0;
		} finally {
			Tools.closeCursor(cursor);
		}
	}

	public H5GameListBean getAll() {
		Cursor cursor = null;
		H5GameListBean hl = null;
		try {
			cursor = context.getContentResolver().query(DBContentProvider.URI_PLAYHISTORY, null, null, null,
					"savetime  desc");
			if (cursor != null && cursor.getCount() > 0) {
				hl = new H5GameListBean();
				while (cursor.moveToNext()) {
					H5GameBean h5GameBean = cursorToGame(cursor);
					hl.add(h5GameBean);
				}
			}
		} finally {
			Tools.closeCursor(cursor);
		}
		return hl;
	}

	public H5GameListBean get5All() {
		Cursor cursor = null;
		H5GameListBean hl = null;
		try {
			cursor = context.getContentResolver().query(DBContentProvider.URI_PLAYHISTORY, null, null, null,
					"savetime  desc");
			if (cursor != null && cursor.getCount() > 0) {
				hl = new H5GameListBean();
				// moveToNext is evaluated before the size test, so with eight rows the loop adds
				// the first five and stops once the list holds 5.
				while (cursor.moveToNext() && hl.size() < 5) {
					H5GameBean h5GameBean = cursorToGame(cursor);
					hl.add(h5GameBean);
				}
			}
		} finally {
			Tools.closeCursor(cursor);
		}
		return hl;
	}

	/**
	 * The count is appended to the sort order, so 3 gives "savetime  desc LIMIT 3" and at most the
	 * three newest games; 0 gives an empty cursor and so null, and a negative count returns null
	 * without querying.
	 */
	public H5GameListBean getRecentPlayed(int count) {
		if (count >= 0) {
			Cursor cursor = null;
			H5GameListBean hl = null;
			try {
				cursor = context.getContentResolver().query(DBContentProvider.URI_PLAYHISTORY, null, null, null,
						"savetime  desc LIMIT " + count);
				if (cursor != null && cursor.getCount() > 0) {
					hl = new H5GameListBean();
					while (cursor.moveToNext()) {
						H5GameBean h5GameBean = cursorToGame(cursor);
						hl.add(h5GameBean);
					}
				}
			} finally {
				Tools.closeCursor(cursor);
			}
			return hl;
		}
		return null;
	}

	/**
	 * getColumnIndexOrThrow makes a missing column throw IllegalArgumentException; the readers do
	 * not catch it and only close the cursor.
	 */
	private H5GameBean cursorToGame(Cursor cursor) {
		H5GameBean h5GameBean = new H5GameBean();
		h5GameBean.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		h5GameBean.setImage(cursor.getString(cursor.getColumnIndexOrThrow("imageurl")));
		h5GameBean.setPlayUrl(cursor.getString(cursor.getColumnIndexOrThrow("playurl")));
		h5GameBean.setScore(cursor.getFloat(cursor.getColumnIndexOrThrow("score")));
		h5GameBean.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow("orientation")));
		h5GameBean.setId(cursor.getString(cursor.getColumnIndexOrThrow("gid")));
		h5GameBean.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("downloadurl")));
		h5GameBean.setPlayNum(cursor.getString(cursor.getColumnIndexOrThrow("playnum")));
		h5GameBean.setFileSize(cursor.getString(cursor.getColumnIndexOrThrow("filesize")));
		h5GameBean.setIsCpGame(cursor.getInt(cursor.getColumnIndexOrThrow("iscpgame")));
		return h5GameBean;
	}

	/**
	 * savetime is set to the current time on every call, so an update moves an existing game to
	 * the top of the newest-first readers.
	 */
	private ContentValues toContentValues(H5GameBean h5GameBean) {
		ContentValues cv = new ContentValues();
		cv.put("name", h5GameBean.getName());
		cv.put("imageurl", h5GameBean.getImage());
		cv.put("playurl", h5GameBean.getPlayUrl());
		cv.put("score", h5GameBean.getScore());
		cv.put("orientation", h5GameBean.getOrientation());
		cv.put("downloadurl", h5GameBean.getDownloadUrl());
		cv.put("gid", h5GameBean.getId());
		cv.put("savetime", System.currentTimeMillis());
		cv.put("filesize", h5GameBean.getFileSize());
		cv.put("playnum", h5GameBean.getPlayNum());
		cv.put("iscpgame", h5GameBean.getIsCpGame());
		return cv;
	}

	/**
	 * Returns the number of rows removed, or 0 when none matched or the delete threw. Unlike save,
	 * no broadcast is sent.
	 */
	public synchronized int delete(String id) {
		int count = 0;
		try {
			count = context.getContentResolver().delete(DBContentProvider.URI_PLAYHISTORY,
					"gid= ?", new String[] { id });
		} catch (Exception e) {
		}

		return count;
	}

}
