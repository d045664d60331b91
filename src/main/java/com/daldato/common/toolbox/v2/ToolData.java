/*
 * Holds one listed app, built from a server item object plus the ids and tags of the list it came
 * from. The constructor rejects an item without id or pkg by throwing, and fills the other fields
 * with defaults. toJson writes the listing ids under their own keys beside the item keys. fromJson
 * can therefore read both back from one object and pass that object to the same constructor.
 */
package com.daldato.common.toolbox.v2;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recommended app of a topic list or a banner.
 */
public class ToolData implements Serializable {
    private static final long serialVersionUID = 3281764011273358817L;

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String SHORTDESC = "shortdesc";
    public static final String PKG_NAME = "pkg";
    public static final String URL = "url";
    public static final String PTS = "pts";
    public static final String POINTS = "points";
    public static final String IMAGES = "images";

    /**
     * Listing context passed in by the caller rather than read from the item json; toJson stores
     * these fields so a round trip keeps them.
     */
    public String license;
    public String child;
    public String logId;

    public long pid;
    public long tid;
    public long gid;
    public long bid;
    public int mgType;

    public long id;
    public String name;
    public String shortDesc;
    public String pkgName;
    // where a click leads; empty opens the store page of pkgName
    public String url;
    public String iconUrl;
    // rating, 0..5
    public float pts;
    // points of the gold system
    public int points;

    public ToolData(long pid, long tid, long gid, int mgType, String license, String child,
            String logId, JSONObject json) throws JSONException {
        // The short form sets bid to 0.
        this(pid, tid, gid, mgType, 0, license, child, logId, json);
    }

    /**
     * id and pkg are required. A null json throws JSONException, so the list parser skips it.
     */
    public ToolData(long pid, long tid, long gid, int mgType, long bid, String license,
            String child, String logId, JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("No tool data");
        }
        this.pid = pid;
        this.tid = tid;
        this.gid = gid;
        this.mgType = mgType;
        this.bid = bid;
        this.license = license;
        this.child = child;
        this.logId = logId;

        // getLong and getString throw JSONException when the key is missing, so an item without id
        // or pkg is never built.
        id = json.getLong(ID);
        pkgName = json.getString(PKG_NAME);
        // optString yields an empty string for a missing key, and optInt below yields 0.
        name = json.optString(TITLE);
        shortDesc = json.optString(SHORTDESC);
        url = json.optString(URL);
        // A missing or non-numeric pts reads as 0, then is narrowed from double to float.
        pts = (float) json.optDouble(PTS, 0);
        points = json.optInt(POINTS);
        iconUrl = ImageParser.parse(json.optJSONArray(IMAGES), ImageParser.IMG_TYPE_ICON);
    }

    /**
     * Item keys plus license, child and the ids it was listed under, readable by fromJson.
     */
    public static JSONObject toJson(ToolData td) throws JSONException {
        // The icon is written as a one-element images array, so the constructor's ImageParser call
        // finds it again when fromJson reads this object.
        JSONObject icon = new JSONObject().put(ImageParser.IMAGE_TYPE, ImageParser.IMG_TYPE_ICON)
                .put(ImageParser.IMAGE_URL, td.iconUrl);
        return new JSONObject().put("license", td.license).put("child", td.child)
                .put("logId", td.logId).put("pid", td.pid).put("tid", td.tid).put("gid", td.gid)
                .put("bid", td.bid).put("mgType", td.mgType).put(ID, td.id)
                .put(PKG_NAME, td.pkgName).put(TITLE, td.name).put(SHORTDESC, td.shortDesc)
                .put(URL, td.url).put(PTS, td.pts).put(POINTS, td.points)
                .put(IMAGES, new JSONArray().put(icon));
    }

    public static ToolData fromJson(JSONObject json) throws JSONException {
        // license and child are required here, while a missing logId reads as an empty string.
        return new ToolData(json.getLong("pid"), json.getLong("tid"), json.getLong("gid"),
                json.getInt("mgType"), json.getLong("bid"), json.getString("license"),
                json.getString("child"), json.optString("logId"), json);
    }
}
