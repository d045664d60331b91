/*
 * Builds a serializable banner record from a JSON object plus caller-supplied context ids. It
 * attaches a ToolData or ToolTopic parsed from the nested bind object, depending on bindType, and
 * a banner image URL found through ImageParser. The keys id, bindId, bindType and bind are read
 * with get calls, so a missing or mistyped one throws JSONException. The text fields use optString
 * and default to empty strings.
 */
package com.daldato.common.toolbox.v2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolBannerData implements Serializable {

    private static final long serialVersionUID = 7972760196821159493L;

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String SHORTDESC = "shortdesc";
    public static final String DESCRIPTION = "description";
    public static final String BIND = "bind";
    public static final String BIND_ID = "bindId";
    public static final String BIND_TYPE = "bindType";
    public static final String IMAGES = "images";

    public static final int BIND_TYPE_AD = 22; // 绑定的是广告数据
    public static final int BIND_TYPE_GROUP = 102; // 绑定的是话题数据

    public long id;
    public String title;
    public String shortDesc;
    public String description;
    public long bindId;
    public int bindType;
    public String imageUrl;
    public ToolData toolData;
    public ToolTopic topicData;
    public long pid;
    public long tid;
    public long gid;
    public int mgType;
    public String license;
    public String child;
    public String logId;

    public ToolBannerData() {
    }

    public ToolBannerData(long pid, long tid, long gid, int mgType,
                          String license, String child, String logId, JSONObject object)
            throws JSONException {
        this.pid = pid;
        this.tid = tid;
        this.gid = gid;
        this.mgType = mgType;
        this.logId = logId;
        this.license = license;
        this.child = child;
        this.id = object.getLong(ID);
        this.title = object.optString(TITLE);
        this.shortDesc = object.optString(SHORTDESC);
        this.description = object.optString(DESCRIPTION);
        this.bindId = object.getLong(BIND_ID);
        this.bindType = object.getInt(BIND_TYPE);
        // The bind object is fetched before the type check, so it must be present even when
        // bindType is neither 22 nor 102. In that case both toolData and topicData stay null.
        JSONObject bindJson = object.getJSONObject(BIND);
        if (bindType == BIND_TYPE_AD) {
            this.toolData =
                    new ToolData(pid, tid, gid, mgType, id, license, child, logId, bindJson);
        } else if (bindType == BIND_TYPE_GROUP) {
            this.topicData = new ToolTopic(pid, tid, gid, id, license, child, logId, bindJson);

        }
        // Takes the URL of the first entry of type 4. A missing images array or no matching entry
        // leaves imageUrl empty rather than null.
        this.imageUrl = ImageParser.parse(object.optJSONArray(IMAGES), ImageParser.IMG_TYPE_BANNER);
    }

    /**
     * Tests whether a ToolData object exists, whereas isToolDataBind only compares the type code.
     * After the JSON constructor runs, the two agree.
     */
    public boolean hasTooldataBind() {
        return toolData != null;
    }

    public boolean isToolDataBind() {
        return bindType == BIND_TYPE_AD;
    }

    public boolean isGroupBind() {
        return bindType == BIND_TYPE_GROUP;
    }
}
