/*
 * Reads feedback submission replies keyed by "error_no". canParse must run before getData: it
 * stores the parsed code in the errorNo field, which getData then checks. With the default of -1,
 * getData returns null.
 */
package com.beldafen.mobile.client.http.parsers;

import com.beldafen.mobile.client.beans.FeedBackBean;
import com.xl.http.parse.MainParser;

import org.json.JSONObject;

public class FeedBackParser extends MainParser<FeedBackBean, JSONObject> {
	public static final String ERROR_NO_KEY = "error_no";
	private int errorNo = -1;

	public interface STATE {
		int SUCCESS = 0;
	}

	/**
	 * Returns false for unparseable text or text without "error_no"; exceptions are swallowed.
	 */
	@Override
	protected boolean canParse(String data) {
		boolean result = false;
		try {
			JSONObject json = new JSONObject(data);
			if (json.has(ERROR_NO_KEY)) {
				errorNo = json.getInt(ERROR_NO_KEY);
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected JSONObject getData(String data) throws Exception {
		JSONObject json = null;
		// Only a zero code yields a JSONObject, so a failure reply reaches parse as null.
		if(errorNo == STATE.SUCCESS){
			json = new JSONObject(data);
		}
		return json;
	}

	@Override
	public FeedBackBean parse(JSONObject t) throws Exception {
		FeedBackBean bean = null;
		boolean success = false;
		// This local shadows the errorNo field; parse reads the code again from the object it is
		// given.
		int errorNo = FeedBackParser.STATE.SUCCESS;
		if (null != t) {
			try {
				errorNo = t.getInt(ERROR_NO_KEY);
				// Success holds only for code 0, for example 0 gives true and 3 gives false.
				success = errorNo == FeedBackParser.STATE.SUCCESS ? true : false;
				bean = new FeedBackBean();
				bean.setSuccess(success);
			} catch (Exception e) {
			}
		}
		return bean;
	}

}
