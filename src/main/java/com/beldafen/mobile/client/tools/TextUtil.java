/*
 * Resolves string resources through the application context; the varargs overload fills in format
 * arguments.
 */
package com.beldafen.mobile.client.tools;

import com.beldafen.mobile.client.FunApplication;

public class TextUtil {
	public static String getString(int strId) {
		return FunApplication.get().getString(strId);
	}

	public static String getString(int formatId, Object... args) {
		return FunApplication.get().getString(formatId, args);
	}
}
