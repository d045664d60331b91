/*
 * Integer codes for the two kinds of H5 game list.
 */
package com.beldafen.mobile.client.uis;

public class H5GameListType {
	//H5游戏列表
	public static final int LIST_TYPE_CATEGORY = 0;
	//H5游戏专题列表
	public static final int LIST_TYPE_TOPIC = 1;
}
