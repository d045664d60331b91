package com.daldato.common.toolbox.v2.stats;

/**
 * Base class of report data
 *
 * 上报事件的基类
 *
 */
public class ReportBase {
    public String license;
    // 百宝箱license对应的child
    public String child;
    // 出口，即在百宝箱内的UI界面
    public String entry;
    // 界面的级数
    public int level;

    /**
     * Values are stored as given; nothing here checks for null or empty strings.
     */
    public ReportBase(String license, String child, String entry, int level) {
        this.license = license;
        this.child = child;
        this.entry = entry;
        this.level = level;
    }
}
