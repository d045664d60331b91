/*
 * Holds one process-wide instance, created when the class loads. init stores a Context, and add
 * later passes that Context with each ReportShow to ToolStatsHelper.reportShow.
 */
package com.daldato.common.toolbox.v2.ui;

import android.content.Context;

import com.daldato.common.toolbox.v2.stats.ReportShow;
import com.daldato.common.toolbox.v2.stats.ToolStatsHelper;

public class ShowReportManager {

    private static ShowReportManager instance = new ShowReportManager();

    private Context context;

    /**
     * Must run before add, or add passes a null context along with the report.
     */
    public void init(Context context) {
        this.context = context;
    }

    public static ShowReportManager getInstance() {
        return instance;
    }

    public void add(ReportShow report) {
        ToolStatsHelper.reportShow(context, report);
    }

    public void report() {
    }
}
