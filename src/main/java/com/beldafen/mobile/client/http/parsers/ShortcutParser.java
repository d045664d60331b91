/*
 * Builds an H5GameListBean for shortcuts from the "list" array, creating a trimmed H5GameBean per
 * object with id, name, image, score, URLs, orientation and likes.
 */
package com.beldafen.mobile.client.http.parsers;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortcutParser extends MasterParser<H5GameListBean> {
	@Override
	public H5GameListBean parse(JSONObject json) throws Exception {
		H5GameListBean bean = null;
		// A non-null input always gives a bean, empty when "list" is missing or null.
		// CatalogListParser returns null in that case instead.
		if (null != json) {
			bean = new H5GameListBean();
			if (has(json, "list")) {
				JSONArray jsArray = getJSONArray(json, "list");
				if (null != jsArray) {
					JSONObject jso;
					for (int i = 0; i < jsArray.length(); i++) {
						jso = getJSONObject(jsArray, i);
						// Null entries are skipped silently.
						if (null != jso) {
							H5GameBean game = new H5GameBean();
							game.setId(getString(jso, "id"));
							game.setName(getString(jso, "name"));
							game.setImage(getString(jso, "imgUrl"));
							game.setScore(getFloat(jso, "score"));
							game.setPlayUrl(getString(jso, "playUrl"));
							game.setDownloadUrl(getString(jso, "downloadUrl"));
							game.setOrientation(getInt(jso, "orientation"));
							// "praiseNum" maps to the like count.
							game.setLikeNum(getInt(jso, "praiseNum"));
							bean.add(game);
						}
					}
				}
			}
		}
		return bean;
	}

}
