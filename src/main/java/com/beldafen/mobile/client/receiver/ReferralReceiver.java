/*
 * Handles install referrer broadcasts. It parses the referrer query string into a key/value map,
 * stores its "source" value as the channel in preferences, and reports an activation carrying
 * source, content, campaign and term to the statistics tool. Intents whose extras cannot be read
 * are dropped before any parsing.
 */
package com.beldafen.mobile.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.tools.StatisticsTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录应用安装来源。
 */
public class ReferralReceiver extends BroadcastReceiver {
	public static final String TAG = "ReferralReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {

		if (null != intent) {
			try {
				// 访问extras以便提前发现无法解析的Intent
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// Calling containsKey forces the extras bundle to unpack, so a malformed
					// parcel throws here inside the try and not later.
					extras.containsKey(null);
				}
			} catch (Exception e) {
				Log.e(TAG, "Intent错误");
				return;
			}

			if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				Log.e(TAG, "INSTALL_REFERRER in");
				String referrer = intent.getStringExtra("referrer");
				Map<String, String> attributionMap = parseReferrer(referrer);

				PreferencesManager.getInstance().saveGPChannel(
						attributionMap.get("source"));
				// 上传激活事件到统计中心
				StatisticsTool.get().activate(context,
						attributionMap.get("source"), attributionMap.get("content"),
						attributionMap.get("campaign"), attributionMap.get("term"));

				Log.e(TAG, "" + referrer);
			}
		}

	}

	/**
	 * Example: "source=abc&campaign=x" yields {source=abc, campaign=x}. A pair without '=' is
	 * skipped, and "a=b=c" stores a→b. Null or empty input yields only source=organic. Keys
	 * missing from the map reach activate as null.
	 */
	private Map<String, String> parseReferrer(String referrer) {
		Map<String, String> map = new HashMap<String, String>();
		if (referrer != null && referrer.length() != 0) {
			try {
				String[] pairs = referrer.split("&");
				for (String pair : pairs) {
					String[] keyValue = pair.split("=");
					if (keyValue.length > 1) {
						map.put(keyValue[0].trim(), keyValue[1].trim());
					} else {
						continue;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "解析referer失败");
				map.put("source", "unknown");
			}
		} else {
			map.put("source", "organic");
		}

		return map;
	}

}
