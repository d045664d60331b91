/*
 * Collects device and app facts into request parameters. The one-argument build is the base, and
 * the install and ad variants each add their own pairs to it. The advertising id is the only
 * shared state: init stores it in a static field, and every later build adds it.
 */
package com.obderen.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;

import com.obderen.clientapi.ObderenHttpApiParameters;

/**
 * Builds the usage tracking parameters (device and app) sent with every Obderen request. init
 * looks up the advertising id, which Google Play services give only off the main thread and only
 * when present; until then the parameters go without it.
 */
public class UsageTrackingParameterBuilder {
	private static final String TAG = "obderen.UsageTracking";
	/**
	 * volatile because init writes it on a background thread while builds read it on other
	 * threads.
	 */
	private static volatile String advertisingId;

	/**
	 * @throws IllegalAccessException when the advertising id client cannot be called
	 */
	public static void init(Context context) throws IllegalAccessException {
		try {
			// Reached by reflection, so the class loads without Play services; if they are absent,
			// the lookup throws and the catch below logs it.
			Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
					.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
			advertisingId = (String) info.getClass().getMethod("getId").invoke(info);
		} catch (IllegalAccessException e) {
			// Rethrown so the caller sees it; every other failure, including one raised inside the
			// lookup, only leaves the id unset.
			throw e;
		} catch (Exception e) {
			ObderenLogger.d(TAG, "No advertising id: " + e);
		}
	}

	/**
	 * App and device parameters; with a null context only the device ones.
	 */
	public ObderenHttpApiParameters buildObderenHttpApiParameters(Context context) {
		ObderenHttpApiParameters params = new ObderenHttpApiParameters();
		if (context != null) {
			params.addNameValuePair("packageName", context.getPackageName());
			try {
				// When the package lookup fails, appVersion is left out while the other pairs are
				// still added.
				params.addNameValuePair("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				ObderenLogger.d(TAG, "No package info: " + e.getMessage());
			}
			params.addNameValuePair("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		params.addNameValuePair("osVersion", Build.VERSION.RELEASE);
		params.addNameValuePair("deviceModel", Build.MODEL);
		if (advertisingId != null) {
			params.addNameValuePair("advertisingId", advertisingId);
		}
		return params;
	}

	/**
	 * The install parameters: the usage parameters plus the Obderen click id of the referrer.
	 */
	public ObderenHttpApiParameters buildObderenHttpApiParameters(Context context, String referrer) {
		ObderenHttpApiParameters params = buildObderenHttpApiParameters(context);
		// The referrer string is sent as it is, under clickId.
		params.addNameValuePair("clickId", referrer);
		return params;
	}

	/**
	 * The ad request parameters: the usage parameters plus the screen size the ad must fit.
	 */
	public ObderenHttpApiParameters buildObderenHttpApiParametersForGetAds(Context context) {
		ObderenHttpApiParameters params = buildObderenHttpApiParameters(context);
		// Width and height come from the same Point and are added as decimal strings.
		Point screen = DrawingUtils.getScreenSize(context);
		params.addNameValuePair("screenWidth", String.valueOf(screen.x));
		params.addNameValuePair("screenHeight", String.valueOf(screen.y));
		return params;
	}
}
