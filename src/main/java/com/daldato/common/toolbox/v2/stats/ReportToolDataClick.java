package com.daldato.common.toolbox.v2.stats;

import com.daldato.common.toolbox.v2.ToolData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report data for user click.
 *
 * 上报百宝箱内的工具条目点击事件，
 *
 */
public class ReportToolDataClick extends ReportBase{

    public ToolData td;

    public ReportToolDataClick(String entry, int level, ToolData td) {
        // License and child are taken from td, so a null td throws here.
        super(td.license, td.child, entry, level);
        this.td = td;
    }

    /**
     * Get the pkgname being clicked
     *
     * @return the pkgname
     */
    public String getPkgName() {
        return td.pkgName;
    }

    /**
     * Get the points being clicked
     *
     * @return the points
     */
    public int getPoints() {
        return td.points;
    }

    /**
     * Get the toolbox data id
     *
     * @return the toolbox data id
     */
    public long getToolDataId() {
        return td.id;
    }

    /**
     * Convert ReportToolDataClick to json object for storage.
     *
     * @param data the object to be converted.
     * @return json object
     * @throws JSONException
     */
    public static JSONObject toJson(ReportToolDataClick data) throws JSONException {
        // License and child are not written; fromJson gets them back from the stored ToolData.
        JSONObject json = new JSONObject();
        json.put("level", data.level);
        json.put("entry", data.entry);
        json.put("data", ToolData.toJson(data.td));

        return json;
    }

    /**
     * Restore ReportToolDataClick from json object(for storage).
     *
     * @param json
     * @return ReportToolDataClick instance
     * @throws JSONException
     */
    public static ReportToolDataClick fromJson(JSONObject json) throws JSONException {
        // Throws JSONException when entry, level or data is missing from the stored object.
        String entry = json.getString("entry");
        int level = json.getInt("level");
        ToolData td = ToolData.fromJson(json.getJSONObject("data"));

        return new ReportToolDataClick(entry, level, td);
    }
}
