package com.daldato.common.toolbox.v2.stats;

import java.util.ArrayList;
import java.util.List;

/**
 * Report data when show a list of data. One report data can report multiple data.
 *
 * 界面展示事件的上报基类，一个日志可以一次上报一批
 *
 */
public class ReportShow extends ReportBase{

    /**
     * One show event is cached per entry, so duplicates are each reported.
     */
    public List<String> logIds = new ArrayList<String>();

    // Create a report show request with no data to report
    public ReportShow(String license, String child, String entry, int level) {
        super(license, child, entry, level);
    }

    // Create a report show request with a single logid to report
    public ReportShow(String license, String child, String entry, int level, String logId) {
        super(license, child, entry, level);
        logIds.add(logId);
    }

    /**
     * Add one logid
     *
     * @param logId
     */
    public void addLogId(String logId) {
        logIds.add(logId);
    }

    /**
     * Remove one logid.
     *
     * @param logId
     */
    public void removeLogId(String logId) {
        // When duplicates exist, only the first matching entry is removed.
        logIds.remove(logId);
    }

    /**
     * Create a new ReportShow instance with the same base fields and logids.
     *
     * @return the created instance
     */
    public ReportShow copy() {
        // The copy gets its own list, so later adds or removes on either side don't affect the
        // other.
        ReportShow report = new ReportShow(license, child, entry, level);
        report.logIds.addAll(logIds);
        return report;
    }
}
