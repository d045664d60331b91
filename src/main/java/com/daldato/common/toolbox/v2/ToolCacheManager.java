/*
 * Singleton on the application context. getProject and getPage build parameter lists and pass them
 * with a Parser to request, which appends the res pair, calls onStart, runs the GET on
 * ToolboxThreadPool and posts exactly one onSuccess or onFail to the main looper. baseUrl is
 * static and read on the worker thread when a request runs, so setEnvironment affects every
 * request not yet sent. Click records live in the toolbox_clicks preferences, one JSON string per
 * package holding the save time and the report, and expire after
 * ToolboxManager.LISTEN_PKG_ADD_TIME.
 */
package com.daldato.common.toolbox.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.daldato.common.toolbox.LogHelper;
import com.daldato.common.toolbox.ToolboxManager;
import com.daldato.common.toolbox.ToolboxThreadPool;
import com.daldato.common.toolbox.v2.stats.ReportToolDataClick;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the project and topic pages from the toolbox server, and keeps the click records that
 * install reports are matched against.
 *
 * onStart runs on the caller's thread; onSuccess(200, result) and onFail(status, msg) are posted
 * to the main thread. status is the HTTP status, -1 when no response came, -2 for unreadable data.
 */
public class ToolCacheManager {

    /**
     * Created lazily under the synchronized getInstance.
     */
    private static ToolCacheManager instance;

    /**
     * Starts on the test server until setEnvironment selects another.
     */
    private static String baseUrl = "http://stats-test.example:8125/toolbox/";

    private static final String KEY_TIME = "time";
    private static final String KEY_RECORD = "record";

    private Context context;
    /**
     * Bound to the main looper whatever thread constructs it, so callbacks always land on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // valid clicks: package name -> {time, record}
    private SharedPreferences clickRecords;

    /**
     * Values other than "prod", "dev" and "test" leave baseUrl unchanged; "dev" and "test" both
     * select the test server.
     */
    public static void setEnvironment(String env) {
        if ("prod".equals(env)) {
            baseUrl = "http://stats.example/toolbox/";
        } else if ("dev".equals(env) || "test".equals(env)) {
            baseUrl = "http://stats-test.example:8125/toolbox/";
        }
    }

    public static synchronized ToolCacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no Activity.
            instance = new ToolCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    private ToolCacheManager(Context context) {
        this.context = context;
        clickRecords = context.getSharedPreferences("toolbox_clicks", Context.MODE_PRIVATE);
    }

    /**
     * GET project?{common params}&res=…, answered by a Project object. The license check throws
     * IllegalStateException when no license is defined for name.
     */
    public void getProject(String name, ToolboxRestCallback<ToolProject> callback) {
        ToolboxLicenseManager tlm = ToolboxLicenseManager.getInstance(context);
        // Captured as finals because the parser runs later on the worker thread and builds the
        // project with the same license and child.
        final String license = tlm.getLiceseByName(name);
        final String child = tlm.getChildByName(name);

        request("project", HttpParamsHelper.commonParams(context, license, child), callback,
                new Parser<ToolProject>() {
                    @Override
                    ToolProject parse(String text) throws JSONException {
                        return new ToolProject(license, child, text);
                    }
                });
    }

    /**
     * GET group?{common params}&pid&tid&gid&pn[&ps]&res=…, answered by a Group object whose
     * mlistPg holds page pn. The result keeps the ids, license and child of the request's topic.
     */
    public void getPage(PageRequest request, ToolboxRestCallback<ToolTopic> callback) {
        final ToolTopic t = request.topic;
        List<NameValuePair> params = HttpParamsHelper.commonParams(context, t.license, t.child);
        params.add(new BasicNameValuePair("pid", String.valueOf(t.pid)));
        params.add(new BasicNameValuePair("tid", String.valueOf(t.tid)));
        params.add(new BasicNameValuePair("gid", String.valueOf(t.id)));
        params.add(new BasicNameValuePair("pn", String.valueOf(request.pn)));
        // A page size of 0 or less is left out of the query.
        if (t.ps > 0) {
            params.add(new BasicNameValuePair("ps", String.valueOf(t.ps)));
        }

        request("group", params, callback, new Parser<ToolTopic>() {
            @Override
            ToolTopic parse(String text) throws JSONException {
                // Ids, license, child and logId come from the requesting topic; only the page
                // content comes from the response JSON.
                return new ToolTopic(t.pid, t.tid, t.gid, t.bid, t.license, t.child, t.logId,
                        new JSONObject(text));
            }
        });
    }

    private <T> void request(final String path, final List<NameValuePair> params,
            final ToolboxRestCallback<T> callback, final Parser<T> parser) {
        // The pair is added to the caller's list, so it always comes last in the query.
        params.add(new BasicNameValuePair(ImageParser.KEY_RES, ImageParser.XXHDPI_ALL));
        // Runs synchronously on the caller's thread before the work is queued, so a loading state
        // shows before any result.
        callback.onStart();

        ToolboxThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when building the URI or sending the request throws.
                int status = -1;
                T result = null;
                HttpResponse response = null;
                try {
                    response = ToolboxRequestHelper.executeGetRequest(
                            new URI(baseUrl + path + "?" + URLEncodedUtils.format(params, "UTF-8")));
                    status = response.getStatusLine().getStatusCode();
                    if (status == 200) {
                        // Set before parsing so that a body read or JSON error reports -2. Other
                        // statuses are kept: a 404 ends as onFail(404, "group failed: 404").
                        status = -2;
                        result = parser.parse(EntityUtils.toString(response.getEntity(), "UTF-8"));
                    }
                } catch (Exception e) {
                    LogHelper.d("ToolCacheManager", "request failed: " + path, e);
                } finally {
                    // Runs on every path, including when no response was obtained.
                    ToolboxRequestHelper.consumEntity(response);
                }

                final int code = status;
                final T data = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success is decided by non-null data, not by the status, so a parser
                        // returning null also ends in onFail(-2).
                        if (data != null) {
                            callback.onSuccess(200, data);
                        } else {
                            callback.onFail(code, path + " failed: " + code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps the click for install attribution; a later click on the same package replaces it.
     */
    public void updateOrInsertValidClickTime(ReportToolDataClick report) {
        try {
            // Keyed by package name, so a later click on the same package overwrites the earlier
            // record and its time.
            JSONObject record = new JSONObject().put(KEY_TIME, System.currentTimeMillis())
                    .put(KEY_RECORD, ReportToolDataClick.toJson(report));
            clickRecords.edit().putString(report.getPkgName(), record.toString()).apply();
        } catch (JSONException e) {
            LogHelper.d("ToolCacheManager", "save click failed.", e);
        }
    }

    /**
     * The click on pkgName, or null when there is none within LISTEN_PKG_ADD_TIME. Expired or
     * unreadable records are removed.
     */
    public ReportToolDataClick getValidClickTimeRecord(String pkgName) {
        String text = clickRecords.getString(pkgName, null);
        if (text != null) {
            try {
                JSONObject record = new JSONObject(text);
                // Age in milliseconds since the save. A record saved LISTEN_PKG_ADD_TIME + 1 ms
                // ago fails the check, is removed below and yields null.
                long age = System.currentTimeMillis() - record.getLong(KEY_TIME);
                if (age <= ToolboxManager.LISTEN_PKG_ADD_TIME) {
                    return ReportToolDataClick.fromJson(record.getJSONObject(KEY_RECORD));
                }
            } catch (JSONException e) {
                LogHelper.d("ToolCacheManager", "read click failed.", e);
            }
            // Reached both for an expired record and for one that failed to parse.
            removeValidClickRecord(pkgName);
        }
        return null;
    }

    public void removeValidClickRecord(String pkgName) {
        clickRecords.edit().remove(pkgName).apply();
    }

    /**
     * Pairs a topic with the page number to fetch; pn starts at the topic's own pn and can be
     * changed to fetch other pages of the same topic.
     */
    public static class PageRequest {
        public final ToolTopic topic;
        public int pn;

        public PageRequest(ToolTopic topic) {
            this.topic = topic;
            this.pn = topic.pn;
        }
    }

    /**
     * Runs on the worker thread; a JSONException it throws becomes status -2.
     */
    private abstract static class Parser<T> {
        abstract T parse(String text) throws JSONException;
    }
}
