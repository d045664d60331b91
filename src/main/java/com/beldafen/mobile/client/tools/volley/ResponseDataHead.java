/*
 * Gson target for the "head" object that HullGsonRequest stores.
 */
package com.beldafen.mobile.client.tools.volley;

public class ResponseDataHead {
	public String datakey;
	public int status; //响应代码
	public long timestamp;  //时间戳
}
