/*
 * Builds JSON event records for statistics. A base object is filled with cached device, app and
 * session details, and create adds network type, user id, event type, detail and activation flag.
 * Device details are gathered lazily on the first event. All methods synchronize on the instance,
 * so filling and reading the shared fields never interleave.
 */
package com.beldafen.mobile.client.tools;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStatisticsTool {

	private boolean rooted;// 是否越狱
	private String language;// 语言

	private int cpuCores;// cpu核数
	private double cpuClock;// cpu频率
	private double memoryTotal;// 总内存
	private int ppi;// 像素密度

	private String imei;// 手机IMEI
	private String networkOperatorName;// 网络运营商
	private String systemName;// 操作系统
	private String systemVersion;
	private String screenResolution;// 屏幕分辨率
	private String clientVersionName;// 客户端版本号
	private String brandName;// 手机品牌
	private String deviceName;// 手机型号
	private String pcode;
	private String deviceId;
	private String sessionId;
	private String cpuName;// cpu型号

	/**
	 * Acts as the "already initialized" check: device info counts as loaded once pcode is
	 * non-empty.
	 */
	private synchronized boolean isPcodeSet() {
		return !TextUtils.isEmpty(pcode);
	}

	/**
	 * Collects everything in one pass, including a fresh session id, so the session id changes
	 * whenever this runs again.
	 */
	private synchronized void initDeviceInfo() {
		pcode = ConfigurationTools.getPcode();
		deviceId = Tools.generateDeviceId();
		imei = Tools.getIMEI();
		clientVersionName = Tools.getClientVersionName();
		systemName = Tools.getSystemName();
		systemVersion = Tools.getSystemVersion();
		// 屏幕的总像素，比如1920*1080
		screenResolution = String.valueOf(UITools.getScreenWidth() + "*"
				+ UITools.getScreenHeight());
		// 手机品牌名字
		brandName = Tools.getBrandName();
		// 手机型号
		deviceName = Tools.getDeviceName();
		networkOperatorName = Tools.getNetworkOperatorName();
		ppi = UITools.getPPI();
		// 设备cpu型号
		cpuName = Tools.getCpuName();
		cpuClock = Tools.getCPUClock();
		cpuCores = Tools.getNumCores();
		// 设备内存
		memoryTotal = Tools.getMemTotal();
		language = Tools.getLanguage();
		rooted = Tools.getRootAuth();
		sessionId = Tools.generateSessionId();
	}

	/**
	 * Declared final, so subclasses cannot change the record layout. isActivate is stored as a
	 * string, not a boolean.
	 */
	protected final synchronized JSONObject create(final String userid,
			final String type, JSONObject detail, final String isActivate) {
		JSONObject jsonObject = buildBaseEvent();
		try {
			jsonObject.put("event_net_type", NetWorkTypeUtils.getNetName());
			jsonObject.put("event_userid", userid);
			jsonObject.put("event_type", type);
			jsonObject.put("event_detail", detail);
			jsonObject.put("event_active_behavior_flag", isActivate);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	private synchronized JSONObject buildBaseEvent() {
		// If the configured pcode is null or empty, this check never passes, so every event
		// re-collects device info and gets a new session id.
		if (!isPcodeSet()) {
			initDeviceInfo();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("log_type", "event_info");
			jsonObject.put("event_app_name", "BeldaFen");
			jsonObject.put("event_client_type", "android_phone");
			jsonObject.put("event_app_version", clientVersionName);
			jsonObject.put("event_device_id", deviceId);
			jsonObject.put("event_device_brand", brandName);
			jsonObject.put("event_device_model", deviceName);
			jsonObject.put("event_device_jailbroken", rooted);
			jsonObject.put("event_device_imei", imei);
			jsonObject.put("event_device_os", systemName);
			jsonObject.put("event_device_os_version", systemVersion);
			jsonObject.put("event_device_resolution", screenResolution);
			jsonObject.put("event_device_ppi", ppi);
			jsonObject.put("event_device_cup_model", cpuName);
			jsonObject.put("event_device_cup_speed", cpuClock);
			jsonObject.put("event_device_cup_core", cpuCores);
			jsonObject.put("event_device_memory", memoryTotal);
			jsonObject.put("event_device_language", language);
			// org.json's put with a null value removes the key, so event_device_detail never
			// appears. Any other field left null, such as userid, is omitted too.
			jsonObject.put("event_device_detail", null);
			jsonObject.put("session_id", sessionId);
			jsonObject.put("event_tn", pcode);
			jsonObject.put("event_net_provider", networkOperatorName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
