/*
 * Collects named properties in insertion order and turns them into the string map sent to the
 * server.
 */
package com.obderen.sdk;

import com.obderen.clientapi.UserDataProp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * User profile data for Obderen.sendUserData: named properties, of which only the valid ones are
 * sent.
 */
public class UserData {
	/**
	 * LinkedHashMap keeps first-insertion order; setting a name again replaces its property but
	 * not its place.
	 */
	private final Map<String, UserDataProp<?>> properties = new LinkedHashMap<String, UserDataProp<?>>();

	public void setProperty(String name, UserDataProp<?> property) {
		properties.put(name, property);
	}

	/**
	 * The valid properties as text, in the order they were set; a property flagged unknown is
	 * sent as "unknown".
	 */
	public Map<String, String> getPropertyMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map.Entry<String, UserDataProp<?>> entry : properties.entrySet()) {
			UserDataProp<?> prop = entry.getValue();
			if (prop.isValidValue()) {
				// String.valueOf renders values of any type through toString.
				map.put(entry.getKey(), prop.isNullValue() ? "unknown" : String.valueOf(prop.getValue()));
			}
		}
		return map;
	}
}
