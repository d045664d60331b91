/*
 * Loads build settings once from app.properties on the classpath, when the class is first used,
 * and exposes them through static getters.
 */
package com.beldafen.mobile.client.tools;

import java.io.InputStream;
import java.util.Properties;

public class ConfigurationTools {

	private static boolean debug;
	private static String source;
	private static String pcode;
	private static boolean testApi;

	static {
		// If the file is missing or unreadable, the exception is only printed, which leaves source
		// and pcode null and both flags false.
		try {
			Properties properties = new Properties();
			InputStream inputStream = ConfigurationTools.class.getClassLoader()
					.getResourceAsStream("app.properties");
			properties.load(inputStream);

			source = properties.getProperty("app.source");
			debug = Boolean.parseBoolean(properties.getProperty("app.debug"));
			pcode = properties.getProperty("app.pcode");
			testApi = Boolean
					.parseBoolean(properties.getProperty("app.testapi"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSource() {
		return source;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static String getPcode() {
		return pcode;
	}

	public static boolean isTestApi() {
		return testApi;
	}

	/**
	 * Changes the value in memory only; the next process reads the file again.
	 */
	public static void setTestApi(boolean isTestApi) {
		testApi = isTestApi;
	}

}
