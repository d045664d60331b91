/*
 * Reads a like count from the "count" key into a LikeCountBean.
 */
package com.beldafen.mobile.client.http.parsers;

import com.beldafen.mobile.client.beans.LikeCountBean;

import org.json.JSONObject;

public class LikeCountParser extends MasterParser<LikeCountBean> {

	@Override
	public LikeCountBean parse(JSONObject json) throws Exception {
		LikeCountBean bean = null;
		if(null!=json){
			bean = new LikeCountBean();
			if(has(json, "count")){
				// Uses JSONObject.getInt directly, so a non-numeric count throws out of parse.
				// Without the key, the bean is returned with the count unset.
				bean.setLikeCount(json.getInt("count"));
			}
		}
		return bean;
	}

}
