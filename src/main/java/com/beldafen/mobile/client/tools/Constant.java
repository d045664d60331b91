/*
 * Holds app-wide values taken from device, configuration and package queries, computed once.
 */
package com.beldafen.mobile.client.tools;

import android.util.DisplayMetrics;

import com.beldafen.mobile.client.FunApplication;

/**
 * Global's fields are set in its static initializer on first access and keep the values seen then.
 * PCODE, DEVICEID, IMEI, IMSI and OPERATOR_COUNTRY_ISO are not final and can be reassigned at run
 * time.
 */
public class Constant {    public static class Global {        public static String PCODE = ConfigurationTools.getPcode();        public static String DEVICEID = Tools.generateDeviceId();        public static String IMEI = Tools.getIMEI();        public static String IMSI = Tools.getIMSI();        public static String OPERATOR_COUNTRY_ISO = Tools.getOperatorCountryIso();        public static final String VERSION = Tools.getClientVersionName();        public static final int VERSION_CODE = Tools.getClientVersionCode();        public static final DisplayMetrics DISPLAY_METRICS = FunApplication.get().getResources().getDisplayMetrics();        public static final String RESOLUTION = String.valueOf(UITools.getScreenWidth() + "*" + UITools.getScreenHeight());        public static final String LANGUAGE = Tools.getLanguage();        public static final long FIRST_INSTALL_TIME = Tools.getFirstInstallTime();   }    public static class Google {        public static final String DEVELOPER_KEY = "YOUR_GOOGLE_API_KEY";    }}
