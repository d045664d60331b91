/*
 * Models one topic group. The constructor reads ids, mgType, a view type and text fields from the
 * group JSON, then parsePage fills banners or list from the nested "mlistPg" object according to
 * mgType. ToolTab calls the static parseTopicViewType and isViewTypeAccept before building a
 * topic, and hasData counts items only in the list that matches mgType.
 */
package com.daldato.common.toolbox.v2;

import com.daldato.common.toolbox.LogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class ToolTopic implements Serializable {
    private static final long serialVersionUID = 1934089763810381412L;

    public static final int MG_TYPE_NONE = -1;
    public static final int MG_TYPE_NORMAL = 100;
    public static final int MG_TYPE_BANNER = 101;
    public static final int MG_TYPE_SPECIAL = 102;

    public static final String VIEW_TYPE_GOLD = "gold";
    public static final String VIEW_TYPE_VERTICAL = "vertical";
    public static final String VIEW_TYPE_HORIZONTAL = "horizontal";
    public static final String VIEW_TYPE_BANNER = "banner";
    public static final String VIEW_TYPE_NONE = "none";

    public String license;
    public String child;

    public long id;
    public long pid;
    public long tid;
    public long gid;
    public long bid;
    public int mgType;
    /**
     * Defaults to vertical, but the JSON constructor overwrites it with the result of
     * parseTopicViewType.
     */
    public String viewType = VIEW_TYPE_VERTICAL;
    public String logId;

    public String ext;

    public String title;
    public String shortDesc;
    public String description;
    public String iconUrl;

    public final List<ToolData> list = new ArrayList<ToolData>();
    public final List<ToolBannerData> banners = new ArrayList<ToolBannerData>();
    /**
     * Page number, page size and total come from mlistPg; all three stay zero when that object is
     * absent.
     */
    public int pn;
    public int ps;
    public int total;

    public static final String ID = "id";
    public static final String LOGID = "logId";
    public static final String TITLE = "title";
    public static final String SHORTDESC = "shortdesc";
    public static final String DESCRIPTION = "description";
    public static final String LIST_PG = "mlistPg";
    public static final String PAGE_NUMBER = "pn";
    public static final String PAGE_SIZE = "ps";
    public static final String LIST = "list";
    public static final String IMAGES = "images";
    public static final String MG_TYPE = "mgType";
    public static final String EXT = "ext";
    public static final String TOTAL = "total";
    public static final String VIEW_TYPE = "clientMapper";

    public ToolTopic() {

    }

    /**
     * mgType 100 or 102 needs at least one list item and 101 needs at least one banner; any other
     * mgType, including the 0 left by the no-arg constructor, never has data.
     */
    public boolean hasData() {
        return (MG_TYPE_NORMAL == mgType || MG_TYPE_SPECIAL == mgType) && list.size() > 0 ||
                (MG_TYPE_BANNER == mgType && banners.size() > 0);
    }

    public ToolTopic(long pid, long tid, String license, String child, String logId, JSONObject jsonGroup) throws JSONException {
        this.pid = pid;
        this.tid = tid;
        this.logId = logId;
        this.license = license;
        this.child = child;

        // id and mgType are required. viewType is then recomputed from the same JSON, so it
        // matches the value ToolTab dispatched on.
        id = jsonGroup.getLong(ID);
        mgType = jsonGroup.getInt(MG_TYPE);

        viewType = parseTopicViewType(jsonGroup);

        ext = jsonGroup.optString(EXT);

        title = jsonGroup.optString(TITLE);
        shortDesc = jsonGroup.optString(SHORTDESC);
        description = jsonGroup.optString(DESCRIPTION);

        // parsePage runs after mgType, pid, tid, id and logId are set, because each item is built
        // from them and mgType chooses which list it goes to.
        JSONObject jsonPage = jsonGroup.optJSONObject(LIST_PG);
        parsePage(jsonPage);

        JSONArray jsonImages = jsonGroup.optJSONArray(IMAGES);
        iconUrl = ImageParser.parse(jsonImages, ImageParser.IMG_TYPE_BANNER);
    }

    public ToolTopic(long pid, long tid, String license, String child, String logId, String json) throws JSONException {
        this(pid, tid, license, child, logId, new JSONObject(json));
    }

    /**
     * gid and bid are set only after the delegated constructor has already built the items, so
     * those items never receive them.
     */
    public ToolTopic(long pid, long tid, long gid, long bid, String license, String child, String logId, JSONObject jsonGroup) throws JSONException {
        this(pid, tid, license, child, logId, jsonGroup);

        this.gid = gid;
        this.bid = bid;
    }

    public void parsePage(JSONObject jsonPage) throws JSONException {
        if (jsonPage != null) {
            pn = jsonPage.getInt(PAGE_NUMBER);
            ps = jsonPage.getInt(PAGE_SIZE);
            total = jsonPage.optInt(TOTAL, 0);
            // A logId inside the page replaces the group's logId, and it is read before the loop
            // so every item gets the page value.
            if (jsonPage.has(LOGID)) {
                logId = jsonPage.getString(LOGID);
            }

            JSONArray jsonList = jsonPage.optJSONArray(LIST);
            if (jsonList != null) {
                int length = jsonList.length();

                for (int i = 0; i < length; i++) {
                    JSONObject jsonData = jsonList.optJSONObject(i);

                    try {
                        // Banner groups fill banners; every other mgType, including 102, fills
                        // list. An item that throws JSONException is dropped and is logged only
                        // when logging is on.
                        if (mgType == MG_TYPE_BANNER) {
                            banners.add(new ToolBannerData(pid, tid, id, mgType, license, child, logId, jsonData));
                        } else {
                            list.add(new ToolData(pid, tid, id, mgType, license, child, logId, jsonData));
                        }
                    } catch (JSONException e) {
                        if (LogHelper.isLogEnabled()) {
                            LogHelper.d("ToolTopic", "parse item failed.", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据mgType解析出viewtype：
     * 1. client根据mgType进行解析
     * 2.client根据clientMapper进行解析
     */
    public static String parseTopicViewType(JSONObject jsonGroup) {
        String viewType;
        // Example: mgType 100 without clientMapper yields vertical, 101 yields banner, and a
        // missing or other mgType yields none; a clientMapper value, when present, is returned
        // instead.
        int mgType = jsonGroup.optInt(MG_TYPE, MG_TYPE_NONE);
        if (mgType == MG_TYPE_NORMAL) {
            viewType = jsonGroup.optString(VIEW_TYPE, VIEW_TYPE_VERTICAL);
        } else if (mgType == MG_TYPE_BANNER) {
            viewType = jsonGroup.optString(VIEW_TYPE, VIEW_TYPE_BANNER);
        } else {
            viewType = jsonGroup.optString(VIEW_TYPE, VIEW_TYPE_NONE);
        }

        return viewType;
    }

    /**
     * Accepts exactly the five known view type strings. Because equals is called on the constant,
     * a null argument is rejected without an exception.
     */
    public static boolean isViewTypeAccept(String viewType) {
         return VIEW_TYPE_BANNER.equals(viewType) ||
                 VIEW_TYPE_GOLD.equals(viewType) ||
                 VIEW_TYPE_HORIZONTAL.equals(viewType)
                 || VIEW_TYPE_VERTICAL.equals(viewType)
                 || VIEW_TYPE_NONE.equals(viewType);
    }
}
