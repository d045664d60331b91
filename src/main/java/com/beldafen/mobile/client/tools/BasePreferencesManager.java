/*
 * Base for preference stores, with typed getters and setters for boolean, int, String, float and
 * long values. Each type comes in two forms: one uses the app's default preferences, the other a
 * named private preferences file. Subclasses call these with their own keys. Every call fetches
 * the preferences object afresh from the held context.
 */
package com.beldafen.mobile.client.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

//基础偏好管理器 封装SharedPreferences的读写
public class BasePreferencesManager {
	/**
	 * Held for the object's lifetime; every read and write resolves its preferences through this
	 * context.
	 */
	private Context context;

	/**
	 * Protected, so only subclasses construct the manager and supply the context.
	 */
	protected BasePreferencesManager(Context context) {
		this.context = context;
	}

	/**
	 * commit writes to disk synchronously and blocks the calling thread until done; its boolean
	 * result is discarded.
	 */
	protected void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Returns defaultvalue when the key is absent. A value stored under the same key with another
	 * type makes SharedPreferences throw ClassCastException.
	 */
	protected boolean getBoolean(String key, boolean defaultvalue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(key, defaultvalue);
	}

	/**
	 * The default store and a named file are separate files, so the same key can hold different
	 * values in each.
	 */
	protected void setBoolean(String preferences, String key, boolean value) {
		Editor editor = context.getSharedPreferences(preferences,
				Activity.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	protected boolean getBoolean(String preferences, String key,
			boolean defaultvalue) {
		SharedPreferences sp = context.getSharedPreferences(preferences,
				Activity.MODE_PRIVATE);
		return sp.getBoolean(key, defaultvalue);
	}

	/**
	 * Reads only the default store, so a value written with the preferences-named setter is not
	 * visible here.
	 */
	protected int getInt(String key, int defaultvalue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt(key, defaultvalue);
	}

	protected void setInt(String key, int value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	protected int getInt(String preferences, String key, int defaultvalue) {
		SharedPreferences sp = context.getSharedPreferences(preferences,
				Activity.MODE_PRIVATE);
		return sp.getInt(key, defaultvalue);
	}

	protected void setInt(String preferences, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				preferences, Activity.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Can return null when the key is absent and the given default is null.
	 */
	protected String getString(String key, String defaultvalue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString(key, defaultvalue);
	}

	protected void setString(String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	protected String getString(String preferences, String key,
			String defaultvalue) {
		SharedPreferences sp = context.getSharedPreferences(preferences,
				Activity.MODE_PRIVATE);
		return sp.getString(key, defaultvalue);
	}

	protected void setString(String preferences, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				preferences, Activity.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	protected float getFloat(String key, float defaultvalue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getFloat(key, defaultvalue);
	}

	protected void setFloat(String key, float value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	protected float getFloat(String preferences, String key, float defaultvalue) {
		SharedPreferences sp = context.getSharedPreferences(preferences,
				Activity.MODE_PRIVATE);
		return sp.getFloat(key, defaultvalue);
	}

	protected void setFloat(String preferences, String key, float value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				preferences, Activity.MODE_PRIVATE).edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	protected long getLong(String key, long defaultvalue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getLong(key, defaultvalue);
	}

	protected void setLong(String key, long value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	protected long getLong(String preferences, String key, long defaultvalue) {
		SharedPreferences sp = context.getSharedPreferences(preferences,
				Activity.MODE_PRIVATE);
		return sp.getLong(key, defaultvalue);
	}

	/**
	 * Commits synchronously, like the default-store setters. Writing to a named file that does not
	 * exist yet creates it.
	 */
	protected void setLong(String preferences, String key, long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				preferences, Activity.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
