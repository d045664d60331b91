/*
 * Names the SQLite tables behind the content provider and the columns of each. Each nested class
 * pairs a table name with a MATCHER_ID. DBContentProvider registers that id for the table's URI
 * path and maps it back to the name. Each inner Cursor class holds the column names that the
 * handlers use as ContentValues keys, selections and sort orders. Matcher ids and table names must
 * stay distinct, because the provider picks a table by comparing the match code against each
 * MATCHER_ID in turn.
 */
package com.beldafen.mobile.client.db;

public class DBConstant {

	public static final class DataCache {

		/**
		 * Match code 101 selects datacache_table. DataCacheDBHandler finds single rows by CACHEID
		 * and groups rows by ASSISTKEY.
		 */
		public static final int MATCHER_ID = 101;
		public static final String TABLE_NAME = "datacache_table";

		/**
		 * These strings are used directly as SQL column names in inserts, selections and
		 * projections, so changing one changes which column is addressed.
		 */
		public static final class Cursor {
			public static final String CACHEID = "cacheId";
			public static final String DATAKEY = "datakey";
			public static final String ASSISTKEY = "assistkey";
			public static final String CACHEDATA = "cachedata";
			public static final String CACHETIME = "cachetime";
		}

	}

	public static final class Tabs {

		public static final int MATCHER_ID = 102;
		public static final String TABLE_NAME = "tabs_table";

		public static final class Cursor {
			public static final String NAME = "name";
			/**
			 * The order column is spelled "orderk". Passing this constant as a query's sort order
			 * yields ORDER BY orderk.
			 */
			public static final String ORDER = "orderk";
			public static final String TAG = "tag";
		}

	}

	public static final class PushData {

		public static final int MATCHER_ID = 103;
		public static final String TABLE_NAME = "push_table";

		public static final class Cursor {
			/**
			 * PUSHKEY maps to the column "datakey", the same name as DataCache.DATAKEY but in
			 * push_table.
			 */
			public static final String PUSHKEY = "datakey";
			public static final String ID = "gid";
			public static final String MSG = "msg";
			public static final String TAG_ID = "tagId";
			public static final String TAG_NAME = "tagName";
			public static final String TITLE = "title";
			public static final String SHOWIMAGE = "showimage";
			public static final String IMAGE = "image";
			public static final String URL = "url";
			public static final String AT = "at";
			public static final String SHOWTIME = "showtime";
			public static final String SAVETIME = "savetime";
			public static final String PLAYNUM = "playnum";
			public static final String FILESIZE = "fileSize";
			public static final String SCORE = "score";
			public static final String ORIENTATION = "orientation";
			public static final String DOWNLOADURL = "downloadUrl";
			public static final String TICKERTEXT = "tickerText";
		}

	}

	public static final class PlayHistory {
		public static final int MATCHER_ID = 104;
		public static final String TABLE_NAME = "history_table";

		public static final class Cursor {
			/**
			 * The id column here is "gid", as in the push, shortcut and download tables; the
			 * catalog and like-state tables use "id".
			 */
			public static final String ID = "gid";
			public static final String NAME = "name";
			public static final String IMAGEURL = "imageurl";
			/**
			 * PlayNum and FileSize do not use the upper-case constant style but are column names
			 * like the rest. SQLite treats column names case-insensitively, so "filesize" and
			 * PushData's "fileSize" would match the same column.
			 */
			public static final String PlayNum = "playnum";
			public static final String SCORE = "score";
			public static final String ORIENTATION = "orientation";
			public static final String FileSize = "filesize";
			public static final String PLAYURL = "playurl";
			public static final String DOWNLOADURL = "downloadurl";
			public static final String ISCPGAME = "iscpgame";
			public static final String SAVETIME = "savetime";
		}
	}

	public static final class Shortcut {
		public static final int MATCHER_ID = 105;
		public static final String TABLE_NAME = "shortcut_table";

		public static final class Cursor {
			public static final String ID = "gid";
			public static final String TITLE = "title";
			public static final String PLAYURL = "playurl";
			public static final String DOWNLOADURL = "downloadurl";
			public static final String ORDER = "orderk";
			public static final String SCORE = "score";
			public static final String ORIENTATION = "orientation";
			public static final String IMAGEURL = "imageurl";
		}
	}

	public static final class Downloads {
		public static final int MATCHER_ID = 106;
		/**
		 * Unlike the other tables, this name has no "_table" suffix. The provider's downloads URI
		 * path is built from this same string.
		 */
		public static final String TABLE_NAME = "duplayer_download";

		public static final class Cursor {
			public static final String TASKID = "taskId";
			public static final String GAMEID = "gid";
			public static final String GAMENAME = "name";
			public static final String STATE = "state";
			public static final String FILEPATH = "path";
			public static final String DOWNLOADURL = "downloadUrl";
			public static final String STARTTIME = "startTime";
			public static final String DOWNLOADED = "downloaded";
			public static final String TOTAL = "total";
			public static final String FILESIZE = "fileSize";
			public static final String SCORE = "score";
			public static final String ORIENTATION = "orientation";
			public static final String CREATEDTIME = "createdTime";
			public static final String USEDTIME = "usedTime";
			public static final String PLAYURL = "playurl";
			public static final String IMAGEURL = "imageurl";
		}
	}

	public static final class Catalog {
		/**
		 * Match code 107. CatalogDBHandler stores the bean's id in ID and the list position in
		 * ORDER.
		 */
		public static final int MATCHER_ID = 107;
		public static final String TABLE_NAME = "catalog_table";

		public static final class Cursor {
			public static final String ID = "id";
			public static final String ORDER = "orderk";
		}
	}

	public static final class LikeState {
		/**
		 * Match code 108 selects like_state_table; its two columns are the id and the "like" flag.
		 */
		public static final int MATCHER_ID = 108;
		public static final String TABLE_NAME = "like_state_table";

		public static final class Cursor {
			public static final String ID = "id";
			public static final String LIKE_FLAG = "like";
		}
	}
}
