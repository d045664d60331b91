/*
 * Picks one image URL out of a JSON array of image objects by matching each object's numeric type
 * field against the requested type.
 */
package com.daldato.common.toolbox.v2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageParser {

    public static final String IMAGE_TYPE = "type";
    public static final String IMAGE_URL = "url";

    public static final int IMG_TYPE_ICON = 3; // 图标
    public static final int IMG_TYPE_BANNER = 4; // 大图

    public static final String KEY_RES = "res";
    public static final String XXHDPI_BANNER = "1080*460";
    public static final String XXHDPI_ICON = "244*244,170*170,108*108";
    public static final String XXHDPI_ALL = "1080*460,244*244,170*170,108*108";

    public static String parse(JSONArray images, int reqestType) {
        if (images != null) {
            int len = images.length();
            JSONObject image = null;
            for (int i = 0; i < len; i++) {
                image = images.optJSONObject(i);
                // The first matching entry wins. Non-object entries and entries without a type
                // (read as -1) are skipped. A null array or no match yields an empty string, never
                // null.
                if (image != null && image.optInt(IMAGE_TYPE, -1) == reqestType) {
                    return image.optString(IMAGE_URL, "");
                }
            }
        }
        return "";
    }
}
