/*
 * Owns the SQLite file behind the app's content provider: it defines eight tables, creates them on
 * first open, and on a version change migrates each one while keeping its rows. getDB hands out
 * one shared helper per process. onUpgrade runs in a fixed order: create, record the old columns,
 * rename to _temp_ tables, create again, intersect the column lists, copy rows, then drop the
 * temps. Each step depends on the one before it, and all of them run in one transaction.
 * getColumns and join supply the column lists and the SQL text for the copy.
 */
package com.beldafen.mobile.client.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库，负责数据库创建，表创建
 *
 */
public class SQLiteDataBase extends SQLiteOpenHelper {

    /**
     * Database schema version is 5. Raising it makes existing installs run onUpgrade once on next
     * open.
     */
    public final static String DATABASE_NAME = "beldafen.db";

    /**
     * Volatile, so a thread that sees a non-null instance also sees it fully constructed; the
     * unlocked first check in getDB relies on this.
     */
    private static volatile SQLiteDataBase instance;

    private SQLiteDataBase(Context context) {
        // A null cursor factory makes queries use the default cursor.
        super(context, DATABASE_NAME, null, 5);
    }

    /**
     * Double-checked locking: only the first call constructs the helper, and the Context passed
     * then is the one it keeps; later contexts are ignored.
     */
    public static SQLiteDataBase getDB(Context context) {
        if (null == instance) {
            synchronized (SQLiteDataBase.class) {
                if (null == instance) {
                    instance = new SQLiteDataBase(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so every table is created at the
        // current schema.
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // If any statement throws, endTransaction runs without setTransactionSuccessful and every
        // rename, copy and drop is rolled back.
        db.beginTransaction();
        try {
            // Creating first makes sure every table exists before its columns are read and it is
            // renamed; IF NOT EXISTS leaves tables that already exist, and their rows, untouched.
            createAllTables(db);
            // The old column names are captured before renaming, since afterwards these table
            // names refer to the freshly created tables.
            List<String> tabsColumns = getColumns(db,"tabs_table");
            List<String> dataCacheColumns = getColumns(db,"datacache_table");
            List<String> pushColumns = getColumns(db,"push_table");
            List<String> historyColumns = getColumns(db,"history_table");
            List<String> shortcutColumns = getColumns(db,"shortcut_table");
            List<String> downloadColumns = getColumns(db,"duplayer_download");
            List<String> catalogColumns = getColumns(db,"catalog_table");
            List<String> likeStateColumns = getColumns(db,"like_state_table");
            // Moving the old tables aside frees their names for the current definitions.
            renameTabsTable(db);
            renameDatacacheTable(db);
            renamePushTable(db);
            renameHistoryTable(db);
            renameShortcutTable(db);
            renameDuplayerDownloadTable(db);
            renameCatalogTable(db);
            renameLikeStateTable(db);
            // The second create builds each table with the current columns, now that the names are
            // free.
            createAllTables(db);
            // retainAll keeps only columns present in both the old and new table. Example: old
            // push_table had datakey, title and extra, and the new one has datakey, title, gid and
            // more; the copy uses datakey,title, extra is dropped and gid is left NULL.
            tabsColumns.retainAll(getColumns(db,"tabs_table"));
            dataCacheColumns.retainAll(getColumns(db,"datacache_table"));
            pushColumns.retainAll(getColumns(db,"push_table"));
            historyColumns.retainAll(getColumns(db,"history_table"));
            shortcutColumns.retainAll(getColumns(db,"shortcut_table"));
            downloadColumns.retainAll(getColumns(db,"duplayer_download"));
            catalogColumns.retainAll(getColumns(db,"catalog_table"));
            likeStateColumns.retainAll(getColumns(db,"like_state_table"));
            // Copies rows from each _temp_ table into its new table using the intersected list, so
            // values land in same-named columns.
            restoreTabsRows(db,tabsColumns);
            restoreDatacacheRows(db,dataCacheColumns);
            restorePushRows(db,pushColumns);
            restoreHistoryRows(db, historyColumns);
            restoreShortcutRows(db,shortcutColumns);
            restoreDuplayerDownloadRows(db,downloadColumns);
            restoreCatalogRows(db,catalogColumns);
            restoreLikeStateRows(db,likeStateColumns);
            // Temps are dropped only after every copy has run, leaving just the current tables.
            dropTempTabsTable(db);
            dropTempDatacacheTable(db);
            dropTempPushTable(db);
            dropTempHistoryTable(db);
            dropTempShortcutTable(db);
            dropTempDuplayerDownloadTable(db);
            dropTempCatalogTable(db);
            dropTempLikeStateTable(db);
            // Marks the migration so endTransaction commits it instead of rolling back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Shared by onCreate and both passes of onUpgrade; each statement uses IF NOT EXISTS, so
     * calling it on an existing schema changes nothing.
     */
    private void createAllTables(SQLiteDatabase db){
        createTabsTable(db);
        createDatacacheTable(db);
        createPushTable(db);
        createHistoryTable(db);
        createShortcutTable(db);
        createDuplayerDownloadTable(db);
        createCatalogTable(db);
        createLikeStateTable(db);
    }

    /**
     * Drops the _temp_ tables made by the rename methods, so it must run after the renames and the
     * copies.
     */
    private void dropTempLikeStateTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE '_temp_like_state_table'");
    }

    private void dropTempCatalogTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE '_temp_catalog_table'");
    }


    private void dropTempDuplayerDownloadTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE '_temp_duplayer_download'");
    }

    private void dropTempShortcutTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE '_temp_shortcut_table'");
    }

    private void dropTempHistoryTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE '_temp_history_table'");
    }

    private void dropTempPushTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE '_temp_push_table'");
    }

    private void dropTempDatacacheTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE '_temp_datacache_table'");
    }

    private void dropTempTabsTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE '_temp_tabs_table'");
    }

    /**
     * Builds "INSERT INTO t (a,b) SELECT a,b from _temp_t"; listing the same columns on both sides
     * pairs them by name, not by position.
     */
    private void restoreLikeStateRows(SQLiteDatabase db,List<String> columns){
        String cols = join(columns,",");
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s","like_state_table", cols, cols,"like_state_table"));
    }

    private void restoreCatalogRows(SQLiteDatabase db,List<String> columns){
        String cols = join(columns,",");
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s","catalog_table", cols, cols,"catalog_table"));
    }

    private void restoreDuplayerDownloadRows(SQLiteDatabase db,List<String> columns){
        String cols = join(columns,",");
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s","duplayer_download", cols, cols,"duplayer_download"));
    }

    private void restoreShortcutRows(SQLiteDatabase db,List<String> columns){
        String cols = join(columns,",");
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s","shortcut_table", cols, cols,"shortcut_table"));
    }

    private void restoreHistoryRows(SQLiteDatabase db,List<String> columns){
        String cols = join(columns,",");
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s","history_table", cols, cols,"history_table"));
    }

    private void restorePushRows(SQLiteDatabase db,List<String> columns){
        String cols = join(columns,",");
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s","push_table", cols, cols,"push_table"));
    }

    private void restoreDatacacheRows(SQLiteDatabase db,List<String> columns){
        String cols = join(columns,",");
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s","datacache_table", cols, cols,"datacache_table"));
    }

    private void restoreTabsRows(SQLiteDatabase db,List<String> columns){
        String cols = join(columns,",");
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from _temp_%s","tabs_table", cols, cols,"tabs_table"));
    }

    /**
     * The rename methods run in onUpgrade after the column lists are captured; each renamed table
     * must later be restored and dropped.
     */
    private void renameLikeStateTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE like_state_table RENAME TO _temp_like_state_table");
    }

    private void renameCatalogTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE catalog_table RENAME TO _temp_catalog_table");
    }


    private void renameDuplayerDownloadTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE duplayer_download RENAME TO _temp_duplayer_download");
    }

    private void renameShortcutTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE shortcut_table RENAME TO _temp_shortcut_table");
    }

    private void renameHistoryTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE history_table RENAME TO _temp_history_table");
    }

    private void renamePushTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE push_table RENAME TO _temp_push_table");
    }

    private void renameDatacacheTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE datacache_table RENAME TO _temp_datacache_table");
    }

    private void renameTabsTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE tabs_table RENAME TO _temp_tabs_table");
    }

    /**
     * A change to any table definition reaches existing installs only through onUpgrade, which
     * runs when the version passed to the constructor rises.
     */
    private void createTabsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tabs_table" +
                "(tag TEXT PRIMARY KEY," +
                "name TEXT," +
                "orderk INTEGER);");
    }

    private void createCatalogTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS catalog_table" +
                "(id TEXT PRIMARY KEY," +
                "orderk INTEGER);");
    }

    private void createDatacacheTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS datacache_table" +
                "(cacheId TEXT PRIMARY KEY," +
                "assistkey TEXT," +
                "datakey TEXT," +
                "cachedata TEXT," +
                "cachetime INTEGER);");
    }

    /**
     * Column names match the keys PushDataTraceHandler writes; datakey is the primary key it looks
     * rows up by.
     */
    private void createPushTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS push_table" +
                "(datakey TEXT PRIMARY KEY," +
                "gid TEXT," +
                "downloadUrl TEXT," +
                "tagId TEXT," +
                "tagName TEXT," +
                "image TEXT," +
                "showimage TEXT," +
                "score REAL," +
                "at INTEGER," +
                "title TEXT," +
                "msg TEXT," +
                "tickerText TEXT," +
                "url TEXT," +
                "orientation INTEGER," +
                "showtime INTEGER," +
                "savetime INTEGER, " +
                "fileSize TEXT, " +
                "playnum TEXT, " +
                "name TEXT, " +
                "iscpgame INTEGER " +
                ");");
    }

    private void createHistoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS history_table" +
                "(gid TEXT PRIMARY KEY," +
                "name TEXT," +
                "imageurl TEXT," +
                "playurl TEXT," +
                "downloadurl TEXT," +
                "score REAL," +
                "orientation INTEGER," +
                "playnum TEXT," +
                "filesize TEXT," +
                "savetime INTEGER," +
                "iscpgame INTEGER);");
    }

    /**
     * ShortcutDBHandler writes these rows with orderk set to the list index and reads them back
     * sorted by it.
     */
    private void createShortcutTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS shortcut_table" +
                "(gid TEXT PRIMARY KEY," +
                "title TEXT," +
                "imageurl TEXT," +
                "playurl TEXT," +
                "downloadurl TEXT," +
                "score REAL," +
                "orientation INTEGER," +
                "orderk INTEGER);");
    }

    /**
     * createdTime and path are declared not null, so copying rows in onUpgrade needs both columns
     * in the old table.
     */
    private void createDuplayerDownloadTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS duplayer_download" +
                "(taskId TEXT primary key, " +   // 下载任务ID
                "gid TEXT, " +   // 游戏ID
                "name TEXT, " +                 // 游戏名称
                "imageurl TEXT," +
                "playurl TEXT," +
                "score REAL," +
                "orientation INTEGER," +
                "createdTime INTEGER not null, " +          // 下载任务创建时间
                "startTime INTEGER, " +                    // 下载任务开始时间
                "usedTime INTEGER," +                       // 下载任务使用的时间
                "downloaded TEXT," +                                     // 已下载的字节数
                "total TEXT," +                                      // 总字节数(用于计算进度)
                "state INTEGER, " +                    // 下载任务状态
                "downloadUrl TEXT, " +                                   // 下载资源的分发地址
                "path TEXT not null, " +                        // 下载任务对应的目标路径
                "fileSize TEXT);");                                     //游戏包的大小
    }

    private void createLikeStateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS like_state_table" +
                "(id TEXT PRIMARY KEY," +
                "like INT);");
    }


    /**
     * Get a list of columns for an existing table.
     * @return List of column names for table, null if the query fails
     */
    public static List<String> getColumns(SQLiteDatabase db, String tableName){
        List<String> ar = null;
        Cursor c = null;
        try {
            // limit 1 keeps the query cheap; the cursor reports column names even when the table
            // has no rows.
            c = db.rawQuery("select * from " + tableName + " limit 1", null);
            if (c != null) {
                // Copied into a new ArrayList because Arrays.asList is fixed-size, and onUpgrade
                // calls retainAll on the result, which removes elements.
                ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
            }
        } catch (Exception e) {
            // A failed query is logged under the table name, and the method then returns null.
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return ar;
    }

    /**
     * Given a list, produce a delimiter-separated string
     * @return a string composed of <code>list</code> items separated by <code>delim</code>
     */
    public static String join(List<String> list, String delim) {
        // Example: ["a","b","c"] with "," gives "a,b,c"; an empty list gives an empty string.
        StringBuilder buf = new StringBuilder();
        int num = list.size();
        for (int i = 0; i < num; i++) {
            // The delimiter goes before each item except the first, so none trails at the end.
            if (i != 0)
                buf.append(delim);
            buf.append(list.get(i));
        }
        return buf.toString();
    }
}
