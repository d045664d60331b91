/*
 * Builds analytics events as JSON and sends each one in the background. Each event method fills a
 * data object with detail_event_type and its own fields, then passes it to the base class's create
 * with "launch" or "other" and "active" or "inactive". It starts a StatisticsTask with the
 * resulting string. access also reports a screen view through Google Analytics. A JSONException
 * while building drops that event after printing the trace.
 */
package com.beldafen.mobile.client.tools;

import android.content.Context;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.asyn.impl.StatisticsTask;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsTool extends BaseStatisticsTool {
	
	/**
	 * Created eagerly, and the private constructor keeps this the only instance.
	 */
	private static StatisticsTool instance = new StatisticsTool();

	private StatisticsTool() {
	}

	public static StatisticsTool get() {
		return instance;
	}
	
	/*******************************	游戏相关	START	******************************************/
	public void startUp(Context context) {
		// Sends no data object, only the "launch" and "active" values.
		String packet = create(null,
				"launch",
				null,
				"active").toString();
		new StatisticsTask(context, packet).start();
	}
	
	public void downloadAdd(Context context, String id, String name, String url) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "downloadAdd");
			data.put("id", id);
			data.put("name", name);
			data.put("url", url);
			// Records the network type at the moment of the call, so the add and finish events can
			// show different connections.
			data.put("net", NetWorkTypeUtils.getNetType());
			String packet = create(null,
					"other",
					data,
					"active").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void downloadFinish(Context context, String id, String name, String url) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "downloadFinish");
			data.put("id", id);
			data.put("name", name);
			data.put("url", url);
			data.put("net", NetWorkTypeUtils.getNetType());
			String packet = create(null,
					"other",
					data,
					"active").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void playGame(Context context, String id, String name, String url) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "playGame");
			data.put("id", id);
			data.put("name", name);
			data.put("url", url);
			String packet = create(null,
					"other",
					data,
					"active").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Timings, fps and the download flag are stored exactly as passed. No unit conversion happens
	 * here, and the flag's key is "isDonwload".
	 */
	public void playGameEnd(Context context, String id, String name, String url, long loadTime, long startTime, long playTime, int fps, boolean isDonwload) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "playGameEnd");
			data.put("id", id);
			data.put("name", name);
			data.put("url", url);
			data.put("loadTime", loadTime);
			data.put("startTime", startTime);
			data.put("playTime", playTime);
			data.put("fps", fps);
			data.put("isDonwload", isDonwload);
			String packet = create(null,
					"other",
					data,
					"active").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads id, name and play URL from the bean. A null bean throws outside the JSONException
	 * catch, so the exception reaches the caller.
	 */
	public void playGameError(Context context, H5GameBean bean, String error) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "playGameError");
			data.put("id", bean.getId());
			data.put("name", bean.getName());
			data.put("url", bean.getPlayUrl());
			data.put("error", error);
			String packet = create(null,
					"other",
					data,
					"active").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marked "inactive", while pushClick sends the same fields marked "active".
	 */
	public void pushShow(Context context, String id, String name, String url, String tagId) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "pushShow");
			data.put("id", id);
			data.put("name", name);
			data.put("url", url);
			data.put("tagId", tagId);
			String packet = create(null,
					"other",
					data,
					"inactive").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void pushClick(Context context, String id, String name, String url, String tagId) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "pushClick");
			data.put("id", id);
			data.put("name", name);
			data.put("url", url);
			data.put("tagId", tagId);
			String packet = create(null,
					"other",
					data,
					"active").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void shortcutClick(Context context, String id, String name, String url) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "shortcutClick");
			data.put("id", id);
			data.put("name", name);
			data.put("url", url);
			String packet = create(null,
					"other",
					data,
					"active").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void soLibError(Context context, String msg) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "soLibError");
			String packet = create(null,
					"other",
					data,
					"inactive").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*******************************	游戏相关	END	******************************************/
	
	
	
	/*******************************	操作统计	START	******************************************/
	public void activate(Context context,
			String source,
			String content,
			String campaign,
			String term) {
		// In org.json, putting a null value removes the key, so any null argument is simply left
		// out of the data.
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "activate");
			data.put("source", source);
			data.put("content", content);
			data.put("campaign", campaign);
			data.put("term", term);
			String packet = create(null,
					"other",
					data,
					"inactive").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void click(Context context,
			String page,
			String modId,
			String position,
			String sort,
			String linkIndex) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "click");
			// Adds fixed type and channel values next to the event type, so every click packet has
			// the same channel.
			data.put("type", "click");
			data.put("channel", "beldafen_android");
			data.put("page", page);
			data.put("modId", modId);
			data.put("position", position);
			data.put("sort", sort);
			data.put("linkIndex", linkIndex);
			String packet = create(null,
					"other",
					data,
					"active").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void access(Context context, String page) {
		// The screen view is sent before the JSON is built, so it goes out even when building the
		// event fails.
		sendScreenView(page);
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "access");
			data.put("type", "access");
			data.put("channel", "beldafen_android");
			data.put("page", page);
			String packet = create(null,
					"other",
					data,
					"active").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void requestTime(Context context, String requestPath, long loadTime) {
		try {
			JSONObject data = new JSONObject();
			data.put("detail_event_type", "requestTime");
			// Sends the request path under "action" and the load time under "time", marked
			// "inactive".
			data.put("action", requestPath);
			data.put("time", loadTime);
			String packet = create(null,
					"other",
					data,
					"inactive").toString();
			new StatisticsTask(context, packet).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*******************************	操作统计	END	******************************************/
	
	public void sendScreenView(String screenName){
		// Fetches the app tracker on every call. In Google Analytics, the screen name set on a
		// tracker stays on it for later hits until it is changed again.
		Tracker tracker = FunApplication.get().getTracker(FunApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(screenName); // Google Analytics 上的screen name
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
}
