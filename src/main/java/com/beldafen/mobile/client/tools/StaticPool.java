/*
 * Shares one TabsBean through a static field that any code can set or read.
 */
package com.beldafen.mobile.client.tools;

import com.beldafen.mobile.client.beans.TabsBean;

public class StaticPool {
	public static TabsBean tabs;
}
