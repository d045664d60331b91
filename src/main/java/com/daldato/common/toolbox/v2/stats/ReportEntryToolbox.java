package com.daldato.common.toolbox.v2.stats;

/**
 * Report data when user enter toolbox.
 *
 * 统计一般事件，例如用户打开百宝箱。
 *
 */
public class ReportEntryToolbox extends ReportBase{

    /**
     * Adds no fields; reportEnterToolbox sends only entry and level from the base.
     */
    public ReportEntryToolbox(String license, String child, String entry, int level) {
        super(license, child, entry, level);
    }
}
