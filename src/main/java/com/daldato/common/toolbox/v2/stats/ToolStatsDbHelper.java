/*
 * Creates and opens the SQLite file that caches pending statistics rows, with one table holding an
 * auto-increment id, a timestamp, license, child and the Base64 content blob.
 */
package com.daldato.common.toolbox.v2.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class ToolStatsDbHelper extends SQLiteOpenHelper {
    /**
     * Schema version 1 with an empty onUpgrade, so raising this number alone leaves the existing
     * table as it is.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "toolbox_ts.db";

    private static final String DDL_CREATE_STATS_CACHE = "CREATE TABLE IF NOT EXISTS " +
            StatsCache.TABLE_NAME + "(" +
            StatsCache._ID + " INTEGER primary key autoincrement," +
            StatsCache.COLUMN_TS + " INTEGER," +
            StatsCache.COLUMN_LICENSE + " TEXT," +
            StatsCache.COLUMN_CHILD + " TEXT," +
            StatsCache.COLUMN_CONTENT + " BLOB" +
            ");";

    public ToolStatsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DDL_CREATE_STATS_CACHE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public interface StatsCache extends BaseColumns {
        String TABLE_NAME = "srecord";

        /**
         * Same string as ToolStatsCore.KEY_TIMESTAMP, which inserts and sorts rows by that key.
         */
        String COLUMN_TS = "ts";
        String COLUMN_CONTENT = "content";
        String COLUMN_CHILD = "child";
        String COLUMN_LICENSE = "ls";
        String COLUMN_ID = "_id";
    }
}
