// Stand-in for the xl HTTP library's result holder (library not served).
package com.xl.http.bean;

/**
 * The outcome of one HttpTool request: a type code, the parsed entity, the response's data key
 * (kept even when the entity is null), the request's update id and an error message.
 */
public class DataHull<T extends BaseBean> {
	/** The request could not be sent or answered (I/O error, timeout, non-2xx status). */
	public static final int CONNECT_FAILED = 257;
	/** Bad request parameters (none, or an unknown type). */
	public static final int PARAMS_ERROR = 258;
	/** Request and parse completed; the entity may still be null. */
	public static final int DATA_PARSED = 259;
	/** The response body was empty. */
	public static final int DATA_IS_EMPTY = 260;
	/** The parser refused the response (canParse false). */
	public static final int DATA_CAN_NOT_PARSE = 261;
	/** getData gave nothing or getData/parse threw. */
	public static final int DATA_PARSE_ERROR = 262;
	/** The request was sent without a parser. */
	public static final int NO_PARSER = 263;

	private int dataType;
	private T dataEntity;
	private String dataKey;
	private int updateId;
	private String message;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public T getDataEntity() {
		return dataEntity;
	}

	public void setDataEntity(T dataEntity) {
		this.dataEntity = dataEntity;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public int getUpdateId() {
		return updateId;
	}

	public void setUpdateId(int updateId) {
		this.updateId = updateId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
