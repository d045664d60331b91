/*
 * Maps one push message JSON object onto a PushBean, copying text, game and display fields and
 * turning the "showtime" value into a jittered millisecond time.
 */
package com.beldafen.mobile.client.http.parsers;

import com.beldafen.mobile.client.beans.PushBean;

import org.json.JSONObject;

public class PushParser extends MasterParser<PushBean> {
	@Override
	public PushBean parse(JSONObject json) throws Exception {
		PushBean bean = null;
		if(null != json){
			bean = new PushBean();
			bean.setId(getString(json, "id"));
			bean.setTitle(getString(json, "title"));
			bean.setMsg(getString(json, "msg"));
			bean.setTicker(getString(json, "ticker"));
			bean.setTagId(getString(json, "tagId"));
			bean.setTagName(getString(json, "tagName"));
			// The JSON key "url" is stored as the play URL.
			bean.setPlayUrl(getString(json, "url"));
			bean.setOrientation(getInt(json, "orientation"));
			bean.setDownloadUrl(getString(json, "downloadUrl"));
			bean.setScore(getFloat(json, "score"));
			bean.setImage(getString(json, "imgUrl"));
			bean.setName(getString(json, "name"));
			// The value is multiplied by 1000 to treat it as seconds and give milliseconds; for
			// example 1000 becomes 1000000.
			long showTime = (long) (getLong(json, "showtime") * 1000);
			// Adds a random offset from 0 up to just under 600000 ms, ten minutes. The example
			// above then falls between 1000000 and 1599999.
			showTime += (int) (Math.random() * 10 * 60 * 1000);
			bean.setShowTime(showTime);
			bean.setAt(getInt(json, "at"));
			bean.setShowImage(getString(json, "showImg"));
			bean.setFileSize(getString(json, "fileSize"));
			bean.setPlayNum(getString(json, "playNum"));
			bean.setIsCpGame(getInt(json, "isCpGame"));
		}
		return bean;
	}
}
