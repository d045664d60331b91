/*
 * Records liked ids as rows with like set to 1 in the table behind URI_LIKE_STATE. save inserts
 * only ids that has does not find, and both methods lock the handler, so on one instance the check
 * and insert run as a single step.
 */
package com.beldafen.mobile.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.tools.Tools;

public class LikeStateDBHandler {
	private Context context;
	
	public LikeStateDBHandler(Context context) {
		this.context = context;
	}
	 
	public synchronized boolean save(String id) {
		boolean isSaved = false;
		if(id!=null && !has(id)) {
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("like", 1);
			context.getContentResolver().insert(DBContentProvider.URI_LIKE_STATE, cv);
			isSaved = true;
		}
		return isSaved;
	}
	
	public synchronized boolean has(String id) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(DBContentProvider.URI_LIKE_STATE,
					new String[] { "id" }, "id= ?", new String[] { id }, null);

			return cursor.getCount() > 0;
		}finally {
			Tools.closeCursor(cursor);
		}
	}
}
