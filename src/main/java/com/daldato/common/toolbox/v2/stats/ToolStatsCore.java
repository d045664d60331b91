/*
 * Queues statistics events in a local SQLite table and uploads them in batches to a report server
 * on a background handler thread. Callers store rows through reportEvent on their own thread. A
 * message with what 4 repeats hourly and triggers an upload (what 3), and real-time events also
 * schedule an upload five seconds later. Each upload reads up to 100 recent rows sharing one
 * license and child, posts them as one JSON array with a sequence number and a digest signature,
 * and deletes those rows plus outdated ones only after the server answers 200. The database handle
 * is shared by the caller threads and the handler thread.
 */
package com.daldato.common.toolbox.v2.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.daldato.common.toolbox.LogHelper;
import com.daldato.common.toolbox.SharedPrefsUtils;
import com.daldato.common.toolbox.Utils;
import com.daldato.common.toolbox.v2.HttpParamsHelper;
import com.daldato.common.toolbox.v2.ToolboxRequestHelper;
import com.daldato.common.toolbox.v2.stats.ToolStatsDbHelper.StatsCache;

import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class ToolStatsCore implements Handler.Callback {

    /**
     * Used both as a query parameter name and as the cache table's timestamp column name, which
     * StatsCache.COLUMN_TS also spells as ts.
     */
    public static final String KEY_TIMESTAMP = "ts";

    public static final String STATS_PROTOCAL = "1.0";
    public static final String KEY_PROTOCAL = "rv";

    /**
     * Sequence number sent with each upload; its counter is kept in shared preferences under this
     * same key and advances only after a successful post.
     */
    public static final String KEY_SEQ = "seq";
    public static final String KEY_MDU = "mdu";
    public static final String MDU_TOOLBOX = "adsdk";

    /**
     * Parameter that carries the hex digest built in postRecords.
     */
    public static final String KEY_SECURITY = "s";

    private static ToolStatsCore instance;
    private Handler handler;

    private Context context;
    private SQLiteDatabase database;
    /**
     * Starts at the test server; setEnvironment can replace it, and it is read on each post, so a
     * change affects the next upload.
     */
    private static String baseUrl = "http://stats-test.example:8125/orts/rp?";

    /**
     * Set the client's environment for the report server.
     *
     * @param env environment type
     */
    public static void setEnvironment(String env) {
        // Only prod, dev and test are recognised; any other value, including null, leaves the
        // current address unchanged.
        if ("prod".equals(env)) {
            baseUrl = "http://stats.example/orts/rp?";
        } else if ("dev".equals(env) || "test".equals(env)) {
            baseUrl = "http://stats-test.example:8125/orts/rp?";
        }
    }

    /**
     * Double-checked creation of the single instance; the application context is stored so the
     * long-lived singleton does not keep the caller's own context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (ToolStatsCore.class) {
                if (instance == null) {
                    instance = new ToolStatsCore(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Get the instance of ToolStatsCore.
     *
     * @param context Caller's context
     * @return The instance
     */
    public static ToolStatsCore getInstance(Context context) {
        init(context);
        return instance;
    }

    private ToolStatsCore(Context context) {
        this.context = context;

        // The database is opened writable once and shared by the caller threads that insert and
        // the handler thread that reads and deletes.
        ToolStatsDbHelper dbHelper = new ToolStatsDbHelper(this.context);
        database = dbHelper.getWritableDatabase();

        // A dedicated background-priority looper runs every upload, so network and batch work
        // stays off the caller's thread.
        HandlerThread thread = new HandlerThread("stts",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper(), this);

        // 4: start the periodic upload
        handler.sendEmptyMessage(4);
    }

    /**
     * Report a event record to stat server in the background
     *
     * @param license License of the caller
     * @param child Child of the caller
     * @param report Event report record
     * @param priority Event report priority
     */
    public void reportEvent(String license, String child, String report, Priority priority) {
        // Events without a license or content are dropped; a null or empty child is still stored.
        if (TextUtils.isEmpty(license) || TextUtils.isEmpty(report)) {
            return;
        }

        boolean realtime = priority == Priority.REAL_TIME;

        // Cache data in database
        ContentValues values = new ContentValues(3);
        values.put(KEY_TIMESTAMP, System.currentTimeMillis());
        // Content is kept as Base64 bytes in the BLOB column and decoded with the same flags in
        // uploadRecords.
        values.put(StatsCache.COLUMN_CONTENT,
                Base64.encode(report.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
        values.put(StatsCache.COLUMN_LICENSE, license);
        values.put(StatsCache.COLUMN_CHILD, child);
        database.insert(StatsCache.TABLE_NAME, null, values);

        // Only real-time reports trigger an upload (after 5 seconds); normal ones wait for the periodic upload
        if (realtime) {
            // Every real-time event queues its own delayed upload, but the first to run removes
            // the others; for events at 0, 1 and 2 seconds the upload at 5 seconds sends all three
            // rows and the ones due at 6 and 7 seconds are dropped.
            handler.sendEmptyMessageDelayed(3, 5000L);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;

        switch (msg.what) {
            case 4: {
                // Clearing pending periodic messages keeps a single hourly chain even if this
                // message was queued more than once.
                handler.removeMessages(4);

                // Upload now and schedule the next run in one hour
                handler.sendEmptyMessage(3);
                handler.sendEmptyMessageDelayed(4, 3600000L);
                handled = false;
            }
            break;

            case 3: {
                // Drops queued duplicate upload requests, since this run already reads the cached
                // rows.
                handler.removeMessages(3);
                uploadRecords(msg);
            }
            break;

            default:
                handled = false;
        }

        return handled;
    }

    private void uploadRecords(Message msg) {
        // Records older than 7 days are outdated
        long outDate = System.currentTimeMillis() - 604800000L;
        String where = StatsCache.COLUMN_TS + " > ?";
        String[] selectionArgs = {
                String.valueOf(outDate)
        };
        String[] cols = {
                StatsCache.COLUMN_ID, // 0
                StatsCache.COLUMN_CONTENT, // 1
                StatsCache.COLUMN_LICENSE, // 2
                StatsCache.COLUMN_CHILD, // 3
        };
        // Newest rows come first, so when more than 100 are cached the oldest wait for later runs.
        Cursor cursor = database.query(StatsCache.TABLE_NAME, cols, where, selectionArgs, null,
                null, KEY_TIMESTAMP + " DESC");

        int count = cursor.getCount();
        if (count < 1) {
            cursor.close();
            return;
        }

        String license = null;
        String child = null;
        int requestCount;
        boolean hasContent = false;
        boolean error = false;
        JSONStringer reportContent = new JSONStringer();
        StringBuilder idSB = new StringBuilder();

        try {
            // Save all data as json array, reading at most 100 rows
            reportContent.array();
            // Up to 100 rows are visited; rows skipped for a different license or child, or for
            // bad JSON, still count toward that limit.
            for (requestCount = 0; requestCount < 100 && cursor.moveToNext(); requestCount++) {
                try {
                    long id = cursor.getLong(0);
                    byte[] src = cursor.getBlob(1);
                    String ls = cursor.getString(2);
                    String ch = cursor.getString(3);

                    // The first row read fixes the license and child for this whole batch; rows
                    // for other pairs stay cached for a later run.
                    if (license == null) {
                        license = ls;
                        child = ch;
                    }

                    // Ensure the license and child have the same value
                    if (!license.equals(ls) || !TextUtils.equals(child, ch)) {
                        continue;
                    }

                    // A row whose content is not a JSON object is skipped without adding its id,
                    // so it is not deleted as uploaded and stays until it ages past the cutoff and
                    // a later post succeeds.
                    String content = new String(Base64.decode(src, Base64.NO_PADDING | Base64.NO_WRAP));
                    reportContent.value(new JSONObject(content));
                    // Ids collect as a comma list, e.g. 12,15,17, for the IN clause of the delete
                    // after posting.
                    idSB.append(id).append(",");
                    hasContent = true;
                } catch (JSONException e) {
                    // unexpected, but ignore
                }
            }
            reportContent.endArray();
        } catch (JSONException e) {
            error = true;
        }

        // Nothing to report or error occurred? Just return.
        if (!hasContent || error || license == null || child == null) {
            // A batch whose chosen child is null also ends the run here without posting, leaving
            // those rows cached.
            cursor.close();
            return;
        }

        // Remove the trailing comma
        idSB.deleteCharAt(idSB.length() - 1);

        // All collected rows go out as one JSON array in the POST body.
        String post = reportContent.toString();
        // The stored sequence number is read here and passed to the post; it is raised by one only
        // when that post succeeds, so a retry after failure reuses it.
        long seq = SharedPrefsUtils.getLastModified(context, KEY_SEQ);

        // Posted successfully: clean uploaded and outdated data, increase seq.
        if (postRecords(license, child, post, seq)) {
            // Delete outdate records
            String outdatedWhere = StatsCache.COLUMN_TS + " <= ? ";
            String[] outdatedArgs = new String[1];
            outdatedArgs[0] = String.valueOf(outDate);

            try {
                // Outdated rows and uploaded rows are deleted in one transaction, so both deletes
                // apply or neither does; on a failed post nothing is deleted and the same rows are
                // retried next run.
                database.beginTransaction();
                database.delete(StatsCache.TABLE_NAME, outdatedWhere, outdatedArgs);

                // Delete the uploaded data
                database.execSQL(String.format("DELETE FROM %s WHERE %s IN(%s)",
                        StatsCache.TABLE_NAME, StatsCache.COLUMN_ID, idSB));

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            SharedPrefsUtils.setLastModified(context, KEY_SEQ, seq + 1);
        }

        cursor.close();
    }

    /**
     * Puts common parameters plus module, protocol version, timestamp and sequence into the query
     * string, sends the JSON as the body, and returns true only for HTTP status 200; any exception
     * is logged and yields false.
     */
    private boolean postRecords(String ls, String child, String content, long seq) {
        // Create params
        List<NameValuePair> params = HttpParamsHelper.commonParams(context, ls, child);
        String ts = String.valueOf(System.currentTimeMillis());
        params.add(new BasicNameValuePair(KEY_MDU, MDU_TOOLBOX));
        params.add(new BasicNameValuePair(KEY_PROTOCAL, STATS_PROTOCAL));
        params.add(new BasicNameValuePair(KEY_TIMESTAMP, ts));
        params.add(new BasicNameValuePair(KEY_SEQ, Long.toString(seq)));

        // Create and add security signature
        try {
            // The signature is the MD5 of the content bytes, then the timestamp, then the license,
            // in that order, as a hex string; the same ts value is also sent as a parameter.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(content.getBytes());
            md.update(ts.getBytes());
            md.update(ls.getBytes());

            String security = Utils.bytesToHexString(md.digest());
            params.add(new BasicNameValuePair(KEY_SECURITY, security));

        } catch (NoSuchAlgorithmException e) {
            return false;
        }

        String urlSuffix = URLEncodedUtils.format(params, "UTF-8");
        HttpResponse response = null;
        try {
            response = ToolboxRequestHelper
                    .executePostRequest(new URI(baseUrl + urlSuffix), content, null);

            boolean success = response.getStatusLine().getStatusCode() == 200;
            return success;

        } catch (Exception e) {
            LogHelper.d("ToolStatsCore", "post failed.", e);
        } finally {
            ToolboxRequestHelper.consumEntity(response);
        }

        return false;
    }

    /**
     * Report priority enum.
     */
    public static enum Priority {
        /**
         * Report data soon, after a short delay.
         */
        REAL_TIME,

        /**
         * Report data with the next upload.
         */
        NORMAL,
    }
}
