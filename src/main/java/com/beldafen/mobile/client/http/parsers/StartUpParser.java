/*
 * Fills the bean returned by StartUpBean.getInstance() with an update prompt from
 * "version_control" and a rating popup from "popup_control". Nothing is constructed for the result
 * itself, so data already held by that instance stays when a section is absent.
 */
package com.beldafen.mobile.client.http.parsers;

import android.util.Log;

import com.beldafen.mobile.client.beans.RateBean;
import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.beans.UpdateBean;

import org.json.JSONObject;

public class StartUpParser extends MasterParser<StartUpBean> {

	@Override
	public StartUpBean parse(JSONObject json) throws Exception {
		// A null input returns this instance unchanged rather than null.
		StartUpBean bean = StartUpBean.getInstance();
		if (null != json) {
			if (has(json, "version_control")) {
				JSONObject jso = getJSONObject(json, "version_control");
				if (null != jso) {
					UpdateBean update = new UpdateBean();
					// "update" is stored as an int flag; "name" becomes the dialog title.
					update.setUpdate(getInt(jso, "update"));
					update.setTitle(getString(jso, "name"));
					update.setMsg(getString(jso, "msg"));
					update.setConfirm(getString(jso, "confirm"));
					update.setCancel(getString(jso, "cancel"));
					update.setUrl(getString(jso, "url"));
					bean.setUpdateBean(update);
				}
			}
			if (has(json, "popup_control")) {
				// Only the popup section is wrapped. An error here is logged and the bean is still
				// returned, keeping any update info already set.
				try {
					JSONObject jso = getJSONObject(json, "popup_control");
					if (null != jso) {
						RateBean rate = new RateBean();
						rate.setPopup(getInt(jso, "popup"));
						rate.setTitle(getString(jso, "name"));
						rate.setMsg(getString(jso, "msg"));
						rate.setConfirm(getString(jso, "confirm"));
						rate.setCancel(getString(jso, "cancel"));
						// "day" is read as an int alongside the popup flag.
						rate.setDay(getInt(jso, "day"));
						bean.setRateBean(rate);
					}
				} catch (Exception e) {
					Log.e("startup", "Parse popup_control Json Error");
				}
			}
		}
		return bean;
	}
}
