// Stand-in for the xl HTTP library's parser base (library not served): drives canParse, getData and parse.
package com.xl.http.parse;

import android.text.TextUtils;

import com.xl.http.bean.BaseBean;
import com.xl.http.bean.DataHull;

/**
 * canParse and getData receive the raw response, parse receives getData's result. One instance
 * serves one response, so subclasses may keep state between the three calls.
 */
public abstract class MainParser<T extends BaseBean, D> {
	private String dataKey;

	protected abstract boolean canParse(String data);

	protected abstract D getData(String data) throws Exception;

	public abstract T parse(D data) throws Exception;

	/** Called from getData with the response's data key. */
	protected void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	/** Runs the three steps on the raw response and writes the outcome into hull. */
	public void initialParse(String data, DataHull<T> hull) {
		if (TextUtils.isEmpty(data)) {
			hull.setDataType(DataHull.DATA_IS_EMPTY);
			return;
		}
		if (!canParse(data)) {
			hull.setDataType(DataHull.DATA_CAN_NOT_PARSE);
			return;
		}
		try {
			D d = getData(data);
			hull.setDataKey(dataKey);
			if (d == null) {
				hull.setDataType(DataHull.DATA_PARSE_ERROR);
				return;
			}
			T entity = parse(d);
			if (entity != null) {
				entity.setDataKey(dataKey);
			}
			hull.setDataEntity(entity);
			hull.setDataType(DataHull.DATA_PARSED);
		} catch (Exception e) {
			hull.setDataType(DataHull.DATA_PARSE_ERROR);
			hull.setMessage(e.toString());
		}
	}
}
