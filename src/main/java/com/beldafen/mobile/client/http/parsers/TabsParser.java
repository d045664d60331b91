/*
 * Turns the "list" array of a JSON object into a TabsBean, one KVPBean per object holding its
 * "tagName" and "tagId".
 */
package com.beldafen.mobile.client.http.parsers;

import com.beldafen.mobile.client.beans.KVPBean;
import com.beldafen.mobile.client.beans.TabsBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabsParser extends MasterParser<TabsBean> {
	@Override
	public TabsBean parse(JSONObject json) throws Exception {
		TabsBean bean = null;
		JSONArray jsArray = null;
		JSONObject jso = null;
		// Returns null when the input, the key or the array is missing, or when the array is
		// empty.
		if (null != json && has(json, "list")) {
			jsArray = getJSONArray(json, "list");
			if (null != jsArray && jsArray.length() > 0) {
				bean = new TabsBean();
				for (int i = 0; i < jsArray.length(); i++) {
					jso = getJSONObject(jsArray, i);
					// Null entries are skipped, so the bean may hold fewer tabs than the array
					// length.
					if (null != jso) {
						KVPBean kvp = new KVPBean();
						kvp.setName(getString(jso, "tagName"));
						kvp.setId(getString(jso, "tagId"));
						bean.add(kvp);
					}
				}
			}
		}
		return bean;
	}

}
