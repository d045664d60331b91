/*
 * Fills a HomeBean from three optional sections of one JSON object: "focus" and "list" become game
 * lists and "special" becomes tabs. The same list variable is reused for focus and list, and each
 * section is set on the bean only when its key is present.
 */
package com.beldafen.mobile.client.http.parsers;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.beans.HomeBean;
import com.beldafen.mobile.client.beans.KVPBean;
import com.beldafen.mobile.client.beans.TabsBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeParser extends MasterParser<HomeBean> {

	@Override
	public HomeBean parse(JSONObject json) throws Exception {
		HomeBean bean = null;
		if (null != json) {
			bean = new HomeBean();
			H5GameListBean list;
			if (has(json, "focus")) {
				JSONArray jsArray = getJSONArray(json, "focus");
				if (null != jsArray) {
					list = new H5GameListBean();
					JSONObject jso;
					// At most the first two focus entries are read; later ones are ignored.
					for (int i = 0; i < jsArray.length() && i < 2; i++) {
						jso = getJSONObject(jsArray, i);
						if (null != jso) {
							H5GameBean game = new H5GameBean();
							game.setId(getString(jso, "id"));
							game.setName(getString(jso, "name"));
							game.setScore(getFloat(jso, "score"));
							// Focus items keep "imgUrl" as the focus image and "iconUrl" as the
							// image, while the main list uses "imgUrl" as the image.
							game.setFocusImage(getString(jso, "imgUrl"));
							game.setImage(getString(jso, "iconUrl"));
							game.setPlayUrl(getString(jso, "playUrl"));
							game.setDownloadUrl(getString(jso, "downloadUrl"));
							game.setOrientation(getInt(jso, "orientation"));
							game.setLikeNum(getInt(jso, "praiseNum"));
							game.setIsCpGame(getInt(jso, "isCpGame"));
							game.setFileSize(getString(jso, "fileSize"));
							game.setPlayNum(getString(jso, "playNum"));
							list.add(game);
						}
					}
				}else{
					// When the key exists but the array is null, focus is set to null explicitly
					// rather than left untouched.
					list = null;
				}
				bean.setFocus(list);
			}
			if (has(json, "special")) {
				TabsBean tab = null;
				JSONArray jsArray = getJSONArray(json, "special");
				// Unlike focus and list, an empty "special" array leaves tags unset instead of
				// storing an empty TabsBean.
				if (null != jsArray && jsArray.length() > 0) {
					tab = new TabsBean();
					JSONObject jso;
					// At most four tabs are read, for example six entries give tabs for indexes 0
					// to 3.
					for (int i = 0; i < jsArray.length() && i < 4; i++) {
						jso = getJSONObject(jsArray, i);
						if (null != jso) {
							KVPBean kvp = new KVPBean();
							kvp.setName(getString(jso, "tagName"));
							kvp.setId(getString(jso, "tagId"));
							kvp.setIcon(getString(jso, "tagIcon"));
							tab.add(kvp);
						}
					}
					bean.setTags(tab);
				}
			}
			// The main list is not capped in length and, unlike focus, does not read "praiseNum".
			if (has(json, "list")) {
				JSONArray jsArray = getJSONArray(json, "list");
				if (null != jsArray) {
					list = new H5GameListBean();
					JSONObject jso;
					for (int i = 0; i < jsArray.length(); i++) {
						jso = getJSONObject(jsArray, i);
						if (null != jso) {
							H5GameBean game = new H5GameBean();
							game.setId(getString(jso, "id"));
							game.setName(getString(jso, "name"));
							game.setImage(getString(jso, "imgUrl"));
							game.setScore(getFloat(jso, "score"));
							game.setPlayNum(getString(jso, "playNum"));
							game.setPlayUrl(getString(jso, "playUrl"));
							game.setFileSize(getString(jso, "fileSize"));
							game.setTips(getString(jso, "tips"));
							game.setIsCpGame(getInt(jso, "isCpGame"));
							game.setDownloadUrl(getString(jso, "downloadUrl"));
							game.setOrientation(getInt(jso, "orientation"));
							list.add(game);
						}
					}
				}else{
					list = null;
				}
				bean.setList(list);
			}
		}
		return bean;
	}

}
