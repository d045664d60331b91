/*
 * Loads per-project license and child strings from a JSON array in the app's assets and serves
 * them by project name. A lazily created singleton reads the whole asset in its constructor, so
 * the file is read once per process, and lookups then use two maps keyed by each entry's name. A
 * lookup throws IllegalStateException when the name has no non-empty value.
 */
package com.daldato.common.toolbox.v2;

import android.content.Context;
import android.text.TextUtils;

import com.daldato.common.toolbox.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolboxLicenseManager {
    public static final String PROJECT_NAME = "project";

    private static ToolboxLicenseManager instance;

    private Map<String, String> licenses = new HashMap<String, String>();
    private static String configPath = "dxtoolbox/toolbox_license.json";
    private Map<String, String> children = new HashMap<String, String>();

    public static ToolboxLicenseManager getInstance(Context context) {
        // The inner null check stops two threads that both passed the outer check from each
        // building an instance; only the application context is passed on.
        if (instance == null) {
            synchronized (ToolboxLicenseManager.class) {
                if (instance == null) {
                    instance = new ToolboxLicenseManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Please pass in the name of project.
     */
    public String getLiceseByName(String name) {
        String license = licenses.get(name);
        // Unknown names and entries without a license both end here, since optString stores an
        // empty string for an absent field.
        if (TextUtils.isEmpty(license)) {
            throw new IllegalStateException("No license defined for name:" + name);
        } else {
            return license;
        }
    }

    public String getChildByName(String name) {
        String child = children.get(name);
        if (TextUtils.isEmpty(child)) {
            throw new IllegalStateException("No child defined for tag:" + name);
        } else {
            return child;
        }
    }

    private ToolboxLicenseManager(Context context) {
        String configStr = readConfigText(context);
        parseConfig(configStr);
    }

    /**
     * A duplicate name overwrites the earlier entry in both maps. If the text is not a JSON array,
     * the exception is printed and both maps stay empty, so every lookup then throws.
     */
    private void parseConfig(String str) {
        try {
            JSONArray configArray = new JSONArray(str);
            for (int i=0; i<configArray.length(); i++){
                JSONObject item = configArray.optJSONObject(i);
                String name = item.optString("name");
                String license = item.optString("license");
                String child = item.optString("child");
                licenses.put(name, license);
                children.put(name, child);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String readConfigText(Context context) {
        BufferedInputStream bInputStream = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bInputStream = new BufferedInputStream(context.getAssets().open(configPath));
            byte[] buffer = new byte[4096];
            int actuallyRead = 0;
            // Copies the asset in 4096-byte chunks until read returns -1. After an IOException,
            // whatever bytes were gathered so far are still returned, decoded with the platform
            // default charset.
            while ((actuallyRead = bInputStream.read(buffer)) > 0) {
                baos.write(buffer, 0, actuallyRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
                Utils.closeQuietly(bInputStream);
        }
        return baos.toString();
    }
}
