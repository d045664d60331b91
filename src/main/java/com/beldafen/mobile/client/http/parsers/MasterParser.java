/*
 * Subclasses implement only parse against the body object. The envelope check and the data-key
 * recording stay here. The null-tolerant helpers let parse walk optional nested objects without
 * guarding each step.
 */
package com.beldafen.mobile.client.http.parsers;

import com.xl.http.bean.BaseBean;
import com.xl.http.parse.MainParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the main API's parsers. A response is {"head":{"datakey":..,"status":..,"timestamp":..},
 * "body":{..}}: canParse accepts status 200 only, getData publishes head.datakey and hands body
 * to parse. The getters are lenient: a missing or mistyped value gives 0, or null.
 */
public abstract class MasterParser<T extends BaseBean> extends MainParser<T, JSONObject> {
	private static final int STATUS_OK = 200;

	@Override
	protected boolean canParse(String data) {
		try {
			JSONObject head = new JSONObject(data).optJSONObject("head");
			// A missing status reads as -1 and never matches 200; malformed JSON throws and is
			// also rejected.
			return head != null && head.optInt("status", -1) == STATUS_OK;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected JSONObject getData(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		JSONObject head = json.getJSONObject("head");
		// isNull is true for an absent key as well as a JSON null, so both publish Java null
		// rather than text.
		setDataKey(head.isNull("datakey") ? null : head.getString("datakey"));
		// A missing or non-object body yields null, which the subclass's parse must handle.
		return json.optJSONObject("body");
	}

	protected boolean has(JSONObject json, String key) {
		return json != null && json.has(key);
	}

	protected String getString(JSONObject json, String key) {
		// Absent and null keys both give null; optString turns other values into text, e.g. 5
		// becomes "5".
		return json == null || json.isNull(key) ? null : json.optString(key);
	}

	protected int getInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key);
	}

	protected float getFloat(JSONObject json, String key) {
		// Missing keys give 0, and numeric strings are converted, e.g. "2.5" gives 2.5f.
		return json == null ? 0 : (float) json.optDouble(key, 0);
	}

	protected long getLong(JSONObject json, String key) {
		return json == null ? 0 : json.optLong(key);
	}

	protected JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	protected JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	protected JSONObject getJSONObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}
}
