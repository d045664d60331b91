package com.beldafen.mobile.client.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class DBContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.beldafen.mobile.client.db.DBContentProvider";
	public static final Uri URI_DATACACHE = Uri.parse("content://"
			+ AUTHORITY + "/" + DBConstant.DataCache.TABLE_NAME);
	public static final Uri URI_TABS = Uri.parse("content://" + AUTHORITY
			+ "/" + DBConstant.Tabs.TABLE_NAME);
	public static final Uri URI_CATALOG = Uri.parse("content://" + AUTHORITY
			+ "/" + DBConstant.Catalog.TABLE_NAME);
	public static final Uri URI_PUSHDATA = Uri.parse("content://" + AUTHORITY
			+ "/" + DBConstant.PushData.TABLE_NAME);
	public static final Uri URI_PLAYHISTORY = Uri.parse("content://"
			+ AUTHORITY + "/" + DBConstant.PlayHistory.TABLE_NAME);
	public static final Uri URI_SHORTCUT = Uri.parse("content://" + AUTHORITY
			+ "/" + DBConstant.Shortcut.TABLE_NAME);
	public static final Uri URI_DOWNLOADS = Uri.parse("content://" + AUTHORITY 
			+ "/" + DBConstant.Downloads.TABLE_NAME);
	public static final Uri URI_LIKE_STATE = Uri.parse("content://" + AUTHORITY
			+ "/" + DBConstant.LikeState.TABLE_NAME);
	/**
	 * Only bare table paths are registered. A URI with a row id appended, such as the one insert
	 * returns, yields NO_MATCH and is handled as an unknown table.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, DBConstant.DataCache.TABLE_NAME,
				DBConstant.DataCache.MATCHER_ID);
		uriMatcher.addURI(AUTHORITY, DBConstant.Tabs.TABLE_NAME,
				DBConstant.Tabs.MATCHER_ID);
		uriMatcher.addURI(AUTHORITY, DBConstant.PushData.TABLE_NAME,
				DBConstant.PushData.MATCHER_ID);
		uriMatcher.addURI(AUTHORITY, DBConstant.PlayHistory.TABLE_NAME,
				DBConstant.PlayHistory.MATCHER_ID);
		uriMatcher.addURI(AUTHORITY, DBConstant.Shortcut.TABLE_NAME,
				DBConstant.Shortcut.MATCHER_ID);
		uriMatcher.addURI(AUTHORITY, DBConstant.Downloads.TABLE_NAME,
				DBConstant.Downloads.MATCHER_ID);
		uriMatcher.addURI(AUTHORITY, DBConstant.Catalog.TABLE_NAME,
				DBConstant.Catalog.MATCHER_ID);
		uriMatcher.addURI(AUTHORITY, DBConstant.LikeState.TABLE_NAME,
				DBConstant.LikeState.MATCHER_ID);
	}
	/**
	 * Assigned in onCreate, which Android runs before serving requests. Each CRUD method opens its
	 * writable or readable database from this field.
	 */
	private SQLiteDataBase database;

	@Override
	public boolean onCreate() {
		database = SQLiteDataBase.getDB(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		int uriType = uriMatcher.match(uri);
		String tableName = null;
		SQLiteDatabase db = database.getWritableDatabase();
		// 表的Uri，用于拼接新插入行的Uri
		Uri table_uri = null;
		// -1 is what SQLiteDatabase.insert returns on failure. The value also stays -1 when the
		// URI names no table.
		long id = -1;
		tableName = getTableName(uriType);
		table_uri = getTableUri(uriType);
		if (!TextUtils.isEmpty(tableName)) {
			id = db.insert(tableName, null, values);
			if (id > 0) {
				result = ContentUris.withAppendedId(table_uri, id);
			}
		}
		if (result != null) {
			// Only a successful insert notifies observers. delete and update below notify even
			// when no row changed or the URI was unknown.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = database.getWritableDatabase();
		String tableName = getTableName(uriType);
		if (!TextUtils.isEmpty(tableName)) {
			// The selection goes to SQLite unchanged. A null selection deletes every row, which is
			// how the handlers' clearAll methods empty a table.
			result = db.delete(tableName, selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = database.getWritableDatabase();
		String tableName = getTableName(uriType);
		if (!TextUtils.isEmpty(tableName)) {
			result = db.update(tableName, values, selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = null;
		String tableName = getTableName(uriType);
		if (!TextUtils.isEmpty(tableName)) {
			cursor = db.query(tableName, projection, selection, selectionArgs, null,
					null, sortOrder);
			// Ties the cursor to this URI, so a later notifyChange on it from insert, delete or
			// update reaches the cursor's observers.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * 根据操作的URI获取表名
	 * 
	 * @param match
	 *            指定URI的匹配码
	 * @return 指定URI对应的表名
	 */
	private String getTableName(int match) {
		// Any code not listed, including UriMatcher.NO_MATCH, leaves this null. The chain must
		// cover the same codes as the static matcher block and getTableUri.
		String tableName = null;
		if (match == DBConstant.DataCache.MATCHER_ID) {
			tableName = DBConstant.DataCache.TABLE_NAME;
		} else if (match == DBConstant.Tabs.MATCHER_ID) {
			tableName = DBConstant.Tabs.TABLE_NAME;
		} else if (match == DBConstant.PushData.MATCHER_ID) {
			tableName = DBConstant.PushData.TABLE_NAME;
		} else if (match == DBConstant.PlayHistory.MATCHER_ID) {
			tableName = DBConstant.PlayHistory.TABLE_NAME;
		} else if (match == DBConstant.Shortcut.MATCHER_ID) {
			tableName = DBConstant.Shortcut.TABLE_NAME;
		} else if (match == DBConstant.Downloads.MATCHER_ID) {
			tableName = DBConstant.Downloads.TABLE_NAME;
		} else if (match == DBConstant.Catalog.MATCHER_ID) {
			tableName = DBConstant.Catalog.TABLE_NAME;
		} else if (match == DBConstant.LikeState.MATCHER_ID) {
			tableName = DBConstant.LikeState.TABLE_NAME;
		}
		return tableName;
	}
	
	/**
	 * 根据操作的URI获取表Uri
	 * 
	 * @param match 指定URI的匹配码
	 * @return 指定URI对应的表Uri
	 */
	private Uri getTableUri(int match){
		// Only insert calls this, and only after getTableName has found a table. Because both
		// methods cover the same codes, the result is never null there.
		Uri uri = null;
		if (match == DBConstant.DataCache.MATCHER_ID) {
			uri = URI_DATACACHE;
		} else if (match == DBConstant.Tabs.MATCHER_ID) {
			uri = URI_TABS;
		} else if (match == DBConstant.PushData.MATCHER_ID) {
			uri = URI_PUSHDATA;
		} else if (match == DBConstant.PlayHistory.MATCHER_ID) {
			uri = URI_PLAYHISTORY;
		} else if (match == DBConstant.Shortcut.MATCHER_ID) {
			uri = URI_SHORTCUT;
		} else if (match == DBConstant.Downloads.MATCHER_ID) {
			uri = URI_DOWNLOADS;
		} else if (match == DBConstant.Catalog.MATCHER_ID) {
			uri = URI_CATALOG;
		} else if (match == DBConstant.LikeState.MATCHER_ID) {
			uri = URI_LIKE_STATE;
		}
		return uri;
	}

}
