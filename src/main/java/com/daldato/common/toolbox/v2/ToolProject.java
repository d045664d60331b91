/*
 * Builds a project from a JSON object by reading its id and turning entries of its "tabs" array
 * into tab objects, keeping at most four tabs that report data. Each tab gets the project id plus
 * the license and child strings, and a tab whose JSON fails to parse is logged and skipped instead
 * of failing the project.
 */
package com.daldato.common.toolbox.v2;

import com.daldato.common.toolbox.LogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolProject implements Serializable {
    public static final int MAX_TAB_SIZE = 4;

    public String license;
    public String child;

    public long id;
    public List<ToolTab> tabs = new ArrayList<ToolTab>();

    public String logId;

    public static final String ID = "id";
    public static final String TABS = "tabs";

    public ToolProject() {

    }

    public ToolProject(String license, String child, JSONObject jsonProject) throws JSONException {
        this.license = license;
        this.child = child;
        this.id = jsonProject.getLong(ID);

        JSONArray jsonTabs = jsonProject.getJSONArray(TABS);
        int counter = 0;

        int length = jsonTabs.length();
        for (int i = 0; i < length; i++) {
            // The cap counts only kept tabs: with six entries where the second has no data,
            // entries one, three, four and five are kept.
            if (counter >= MAX_TAB_SIZE) {
                break;
            }

            JSONObject jsonTab = jsonTabs.getJSONObject(i);

            try {
                ToolTab tab = new ToolTab(this.id, license, child, jsonTab);

                if (tab.hasData()) {
                    tabs.add(tab);
                    counter++;
                }
            } catch (JSONException e) {
                LogHelper.d("ToolHome", "parse tab failed.", e);
            }
        }
    }

    public ToolProject(String license, String child, String json) throws JSONException {
        this(license, child, new JSONObject(json));
    }

    /**
     * Returns true as soon as one tab reports data; a null tab list gives false.
     */
    public boolean hasData() {
        if (tabs != null) {
            for (ToolTab tab : tabs) {
                if (tab.hasData()) {
                    return true;
                }
            }
        }

        return false;
    }
}
