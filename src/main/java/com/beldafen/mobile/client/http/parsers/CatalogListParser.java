/*
 * Turns a JSON response into a CatalogListBean by reading the "catalog" array and creating one
 * CatalogBean per object, holding only its "tagId" as the id.
 */
package com.beldafen.mobile.client.http.parsers;

import com.beldafen.mobile.client.beans.CatalogBean;
import com.beldafen.mobile.client.beans.CatalogListBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogListParser extends MasterParser<CatalogListBean> {
	@Override
	public CatalogListBean parse(JSONObject json) throws Exception {
		CatalogListBean bean = null;
		JSONArray jsArray = null;
		JSONObject jso = null;
		// Returns null, not an empty list, when the input is null, has no "catalog" key, or the
		// array is null or empty; null array entries are skipped.
		if (null != json && has(json, "catalog")) {
			jsArray = getJSONArray(json, "catalog");
			if (null != jsArray && jsArray.length() > 0) {
				bean = new CatalogListBean();
				for (int i = 0; i < jsArray.length(); i++) {
					jso = getJSONObject(jsArray, i);
					if (null != jso) {
						CatalogBean catalog = new CatalogBean();
						catalog.setId(getInt(jso, "tagId"));
						bean.add(catalog);
					}
				}
			}
		}
		return bean;
	}
}
