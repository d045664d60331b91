/*
 * Turns toolbox user actions into JSON event objects and hands each to ToolStatsCore.reportEvent,
 * which caches and uploads them. Every event carries a key naming the event type and a timestamp;
 * most also carry entry and level from the report, and click events add the ids of the clicked
 * item. Show events are stored one row per logid at normal priority and wait for the next upload,
 * while start, enter, banner and item click events are real-time. A JSON failure is caught and
 * that event is not stored.
 */
package com.daldato.common.toolbox.v2.stats;

import android.content.Context;

import com.daldato.common.toolbox.LogHelper;
import com.daldato.common.toolbox.v2.ToolBannerData;
import com.daldato.common.toolbox.v2.ToolCacheManager;
import com.daldato.common.toolbox.v2.ToolData;
import com.daldato.common.toolbox.v2.ToolboxLicenseManager;
import com.daldato.common.toolbox.v2.stats.ToolStatsCore.Priority;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Helper class for toolbox statistics reports
 *
 */
public class ToolStatsHelper {
    public static final String KEY_TIMESTAMP = "ts";
    public static final String KEY_BID = "bid";
    public static final String KEY_GID = "gid";

    // 百宝箱不同条目的上报
    public static final String KEY_VALUE_HOMEVISIT = "homevisit"; // 用户启动应用
    /**
     * Values of the key field that tell the server which event a row records; tctc serves both
     * item and banner-group clicks.
     */
    public static final String KEY_VALUE_BOXSHOW = "boxshow"; // 用户进入百宝箱界面
    public static final String KEY_VALUE_SHOW = "show"; // 条目展示
    public static final String KEY_VALUE_TCT = "tct"; // 点击后弹出提示
    public static final String KEY_VALUE_TCTB = "tctb"; // 点击后跳转到浏览器
    public static final String KEY_VALUE_TCTP = "tctp"; // 点击后跳转到play商店
    public static final String KEY_VALUE_TCTA = "tcta"; // 点击后跳转其它应用
    public static final String KEY_VALUE_THI = "thi"; // 安装
    public static final String KEY_VALUE_TCCU = "tccu"; // 用户点击后取消
    public static final String KEY_VALUE_TCNN = "tcnn"; // 用户点击了条目但是没有联网
    public static final String KEY_VALUE_TCTC = "tctc"; // 用户点击了条目或栏目

    public static final String KEY_LOGID = "logid";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_PID = "pid";
    public static final String KEY_KEY = "key";
    public static final String KEY_ENTRY = "entry";
    public static final String KEY_TID = "tid";
    public static final String KEY_MG_TYPE = "gtype";
    public static final String KEY_ID = "id";

    /**
     * Report user starting the app.
     *
     * @param context your context
     */
    public static void reportStartApp(Context context) {
        // License and child come from the license manager under the name project, not from a
        // report object; the event has only key and ts.
        ToolStatsCore statService = ToolStatsCore.getInstance(context);
        ToolboxLicenseManager tlm = ToolboxLicenseManager.getInstance(context);
        String license = tlm.getLiceseByName("project");
        String child = tlm.getChildByName("project");

        try {
            final JSONStringer js = new JSONStringer()
                    .object()
                        .key(KEY_KEY).value(KEY_VALUE_HOMEVISIT)
                        .key(KEY_TIMESTAMP).value(System.currentTimeMillis())
                    .endObject();

            // An empty or null license from the manager makes reportEvent drop this event.
            statService.reportEvent(license, child, js.toString(), Priority.REAL_TIME);
        } catch (JSONException e) {
            // Never should happen
        }
    }

    /**
     * Report user enter toolbox.
     * @param context
     * @param report
     */
    public static void reportEnterToolbox(Context context, ReportEntryToolbox report) {
        final ToolStatsCore statService = ToolStatsCore.getInstance(context);

        try {
            final JSONStringer js = new JSONStringer()
                    .object()
                        .key(KEY_KEY).value(KEY_VALUE_BOXSHOW)
                        .key(KEY_ENTRY).value(report.entry)
                        .key(KEY_LEVEL).value(report.level)
                        .key(KEY_TIMESTAMP).value(System.currentTimeMillis())
                    .endObject();

            // License and child are taken from the report, so an empty license there drops the
            // event.
            statService.reportEvent(report.license, report.child, js.toString(), Priority.REAL_TIME);
        } catch (JSONException e) {
            // Unlikely to happen.
        }
    }

    /**
     * Report the show of the given ids
     *
     * @param context caller's context
     * @param report the show report data
     */
    public static void reportShow(Context context, ReportShow report) {
        final ToolStatsCore statService = ToolStatsCore.getInstance(context);

        // One timestamp is shared by all logids in the report, so the rows of a batch carry the
        // same ts.
        final long current = System.currentTimeMillis();

        // An empty logIds list stores nothing; each id becomes its own cached row, so a report
        // with three ids adds three rows.
        for (String id : report.logIds) {
            try {
                final JSONStringer js = new JSONStringer()
                        .object()
                        .key(KEY_KEY).value(KEY_VALUE_SHOW)
                        .key(KEY_ENTRY).value(report.entry)
                        .key(KEY_LEVEL).value(report.level)
                        .key(KEY_LOGID).value(id)
                        .key(KEY_TIMESTAMP).value(current)
                        .endObject();

                // Normal priority queues no upload; these rows go out with the next hourly run or
                // with an upload triggered by a real-time event.
                statService.reportEvent(report.license, report.child, js.toString(), Priority.NORMAL);
            } catch (JSONException e) {
                // Unlikely to happen.
            }
        }
    }

    /**
     * Stores a banner-group click under the same tctc key as reportClick, using the banner's id as
     * bid and sending no id field.
     */
    public static void reportClickBanngerGroup(Context context, ReportToolBannerDataClick report) {
        final ToolStatsCore statService = ToolStatsCore.getInstance(context);

        try {
            final JSONStringer js = new JSONStringer()
                    .object()
                    .key(KEY_KEY).value(KEY_VALUE_TCTC)
                    .key(KEY_ENTRY).value(report.entry)
                    .key(KEY_LEVEL).value(report.level);

            ToolBannerData tbd = report.tbd;

            // Banner fields follow the same order as item clicks, with bid in place of the item's
            // id.
            js
                    .key(KEY_LOGID).value(tbd.logId)
                    .key(KEY_PID).value(tbd.pid)
                    .key(KEY_TID).value(tbd.tid)
                    .key(KEY_GID).value(tbd.gid)
                    .key(KEY_MG_TYPE).value(tbd.mgType)
                    .key(KEY_BID).value(tbd.id)
                    .key(KEY_TIMESTAMP).value(System.currentTimeMillis());

            js.endObject();

            statService.reportEvent(report.license, report.child, js.toString(), Priority.REAL_TIME);
        } catch (JSONException e) {
            // A failure while building the object is only logged when logging is on; nothing is
            // stored.
            if (LogHelper.isLogEnabled()) {
                LogHelper.d("ToolStatsHelper", "create report content failed.", e);
            }
        }
    }

    /**
     * Report clicking one toolbox data.
     *
     * @param context caller's context
     * @param report report data
     */
    public static void reportClick(Context context, ReportToolDataClick report) {
        reportClickWithKey(context, KEY_VALUE_TCTC, report);
    }

    /**
     * These wrappers differ only in the key value passed to reportClickWithKey.
     */
    public static void reportClickNoNetwork(Context context, ReportToolDataClick report) {
        reportClickWithKey(context, KEY_VALUE_TCNN, report);
    }

    public static void reportClick2App(Context context, ReportToolDataClick report) {
        reportClickWithKey(context, KEY_VALUE_TCTA, report);
    }

    public static void reportClick2Toast(Context context, ReportToolDataClick report) {
        reportClickWithKey(context, KEY_VALUE_TCT, report);
    }

    /**
     * Browser and Play clicks also record the valid click time in the tool cache before the event
     * is stored.
     */
    public static void reportClick2Browser(Context context, ReportToolDataClick report) {
        // Record the valid click time
        ToolCacheManager.getInstance(context).updateOrInsertValidClickTime(report);

        // Send report
        reportClickWithKey(context, KEY_VALUE_TCTB, report);
    }

    public static void reportClick2Play(Context context, ReportToolDataClick report) {
        // Record the valid click time
        ToolCacheManager.getInstance(context).updateOrInsertValidClickTime(report);

        // Send report
        reportClickWithKey(context, KEY_VALUE_TCTP, report);
    }

    /**
     * Install events reuse the item-click shape with key thi.
     */
    public static void reportInstall(Context context, ReportToolDataClick report) {
        reportClickWithKey(context, KEY_VALUE_THI, report);
    }

    public static void reportClickUserCanceled(Context context, ReportToolDataClick report) {
        reportClickWithKey(context, KEY_VALUE_TCCU, report);
    }

    /**
     * Shared builder for item events: subkey names the event type, and the item's logid, pid, tid,
     * gid and gtype are always written.
     */
    private static void reportClickWithKey(Context context, String subkey, ReportToolDataClick report) {
        final ToolStatsCore statService = ToolStatsCore.getInstance(context);

        try {
            final JSONStringer js = new JSONStringer()
                    .object()
                        .key(KEY_KEY).value(subkey)
                        .key(KEY_ENTRY).value(report.entry)
                        .key(KEY_LEVEL).value(report.level);

            ToolData td = report.td;

            js
                    .key(KEY_LOGID).value(td.logId)
                    .key(KEY_PID).value(td.pid)
                    .key(KEY_TID).value(td.tid)
                    .key(KEY_GID).value(td.gid)
                    .key(KEY_MG_TYPE).value(td.mgType);
            // bid is written only when positive, so for an item with bid 0 the event has no bid
            // field at all.
            if (td.bid > 0) {
                js.key(KEY_BID).value(td.bid);
            }
            js
                    .key(KEY_ID).value(td.id)
                    .key(KEY_TIMESTAMP).value(System.currentTimeMillis());

            js.endObject();

            // All item events use real-time priority, so each one also schedules an upload five
            // seconds later.
            statService.reportEvent(report.license, report.child, js.toString(), Priority.REAL_TIME);
        } catch (JSONException e) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.d("ToolStatsHelper", "create report content failed.", e);
            }
        }
    }
}
