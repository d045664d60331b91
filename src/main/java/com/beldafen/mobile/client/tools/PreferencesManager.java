/*
 * Reads and writes app settings through BasePreferencesManager, with keys grouped under configure,
 * push and settings names. The shortcut and guide checks compare a stored version code with
 * Constant.Global.VERSION_CODE and store the current code when it is newer, so each returns true
 * once per version upgrade. Push counting keeps a day number and a count that resets when the day
 * changes.
 */
package com.beldafen.mobile.client.tools;

import android.content.Context;

import com.beldafen.mobile.client.FunApplication;

public class PreferencesManager extends BasePreferencesManager {

	private final String configPrefName = "configure";
	private final String pushPrefName = "push";
	private final String settingsPrefName = "settings";
	
	/**
	 * Built when the class is first loaded, with whatever FunApplication.get() returns at that
	 * moment.
	 */
	private static PreferencesManager instance = new PreferencesManager(FunApplication.get());
	private PreferencesManager(Context context) {
		super(context);
	}
	
	
	public synchronized static PreferencesManager getInstance() {
		return instance;
	}
	
	public int getVersionRecordForShortCut() {
		return getInt(configPrefName, "version_record_shortcut", 0);
	}

	public void setVersionRecordForShortCut() {
		setInt(configPrefName, "version_record_shortcut", Constant.Global.VERSION_CODE);
	}
	
	public int getVersionRecordForGuide() {
		return getInt(configPrefName, "version_record_guide", 0);
	}

	public void setVersionRecordForGuide() {
		setInt(configPrefName, "version_record_guide", Constant.Global.VERSION_CODE);
	}
	
	/**
	 * The check also records the current version, so it is not a pure query. With a stored value
	 * of 0 and VERSION_CODE 5, the first call returns true and stores 5, and every later call in
	 * version 5 returns false.
	 */
	public boolean isCreateShortCutIcon(){
		int versionRecord = getVersionRecordForShortCut();
		boolean isCreate = false;
		if (Constant.Global.VERSION_CODE > versionRecord) {
			setVersionRecordForShortCut();
			isCreate = true;
		}
		return isCreate;
	}
	
	/**
	 * Follows the same one-time rule as isCreateShortCutIcon, with its own key, so showing the
	 * guide and creating the shortcut are tracked separately.
	 */
	public boolean isShowGuide(){
		int versionRecord = getVersionRecordForGuide();
		boolean isShow = false;
		if (Constant.Global.VERSION_CODE > versionRecord) {
			setVersionRecordForGuide();
			isShow = true;
		}
		return isShow;
	}
	
	public boolean isPush(){
		return getBoolean(pushPrefName, "isPush", true);
	}
	
	public void setPush(boolean isOpen){
		setBoolean(pushPrefName, "isPush", isOpen);
	}
	
	public long getLastPushTime() {
		return getLong(pushPrefName, "lastPushTime", 0);
	}

	public void setLastPushTime(long lastPushTime) {
		setLong(pushPrefName, "lastPushTime", lastPushTime);
	}
	
	public int getPushedCountToday(){
		// Counts whole UTC days since the epoch by dividing milliseconds by 86,400,000. For
		// example, 129,600,000 ms (1.5 days) gives day 1. Because lastPushDay defaults to -1, a
		// day that was never stored always counts as older and resets the count to 0.
		long currentDay = System.currentTimeMillis()/(1000*3600*24);
		if(currentDay>getLong(pushPrefName, "lastPushDay", -1)){
			setInt(pushPrefName, "pushedCountToday", 0);
		}
		return getInt(pushPrefName, "pushedCountToday", 0);
	}
	
	public void increasePushedCountToday(){
		long currentDay = System.currentTimeMillis()/(1000*3600*24);
		// Reads through getPushedCountToday first, so a count left from an earlier day is cleared
		// before the increment. For example, 3 from yesterday becomes 0 and then 1 is stored with
		// today's day.
		int count = getPushedCountToday()+1;
		setLong(pushPrefName, "lastPushDay", currentDay);
		setInt(pushPrefName, "pushedCountToday", count);
	}
	
	/**
	 * Stores a day number, not milliseconds, which is the same unit the push-day logic uses.
	 */
	public void setLastRateTime() {
		long currentDay = System.currentTimeMillis()/(1000*3600*24);
		setLong(configPrefName, "lastRateTime", currentDay);
	}
	
	/**
	 * Stores the caller's value unchanged, so it should use the same day-number unit as the
	 * no-argument form.
	 */
	public void setLastRateTime(long currentDay) {
		setLong(configPrefName, "lastRateTime", currentDay);
	}
	
	public long getLastRateTime() {
		return getLong(configPrefName, "lastRateTime", 0);
	}
	
	public boolean getHasRate(){
		return getBoolean(configPrefName, "hasRate", false);
	}
	
	public void setHasRate(){
		setBoolean(configPrefName, "hasRate", true);
	}
	
	public String getLastPushDataKey() {
		return getString(pushPrefName, "lastDataKey", null);
	}

	public void setLastPushDataKey(String dataKey) {
		setString(pushPrefName, "lastDataKey", dataKey);
	}
	
	public boolean isNetRemind() {
		return getBoolean(settingsPrefName, true);
	}

	public void setNetRemind(boolean b) {
		setBoolean(settingsPrefName, b);
	}
	
	public boolean isNetDownloadRemind() {
		return getBoolean(settingsPrefName, "downloadRemind", false);
	}

	public void setNetDownloadRemind(boolean b) {
		setBoolean(settingsPrefName, "downloadRemind", b);
	}
	
	public boolean isAutoCreateShortcut() {
		return getBoolean(settingsPrefName, "autoCreateShortcut", false);
	}

	public void setAutoCreateShortcut(boolean b) {
		setBoolean(settingsPrefName, "autoCreateShortcut", b);
	}
	
	public void saveGPChannel(String source){
		setString("gpSource", source);
	}
	
	public String getGPChannel(){
		// Returns "unknown" when nothing has been saved, with surrounding whitespace removed.
		return getString("gpSource","unknown").trim();
	}
	
}
