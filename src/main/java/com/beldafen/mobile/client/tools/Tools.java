/*
 * Static helpers that read device, telephony, CPU, memory and package details through the
 * application context from FunApplication.get(), plus small utilities for cursors, email checks,
 * time text, lists and opening the store page. The two identifier builders concatenate getter
 * results and hash them with MD5.toMd5. Most getters catch failures and fall back to "" or 0, so
 * those concatenations still produce a value. The CPU clock comes from a shell command whose
 * output stream runCommand returns in a map under "input". GOOD_COMMENT_JUMP_URL is built when the
 * class loads, so FunApplication.get() must already work when Tools is first used.
 */
package com.beldafen.mobile.client.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.beldafen.mobile.client.FunApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    public static final String GOOGLE_PLAY_PACKAGE_ACTIVITY = "com.android.vending.AssetBrowserActivity";
    /**
     * Evaluated once during class initialization through getPackageName(), so it always points to
     * this app's own store page.
     */
    public static final String GOOD_COMMENT_JUMP_URL = "https://play.google.com/store/apps/details?id=" + Tools.getPackageName();

    //生成一个SessionId，规则是由IMEI+时间戳进行MD5
    public static String generateSessionId()
    {
        // Appending the millisecond timestamp makes each call hash a different string, even when
        // getIMEI() returns "".
        String hint = getIMEI() + System.currentTimeMillis();
        return MD5.toMd5(hint);
    }

    //生成设备唯一标识，规则是由IMEI+设备型号+品牌+Mac地址进行MD5
    public static String generateDeviceId()
    {
        String deviceName = getDeviceName();
        String brandName = getBrandName();
        String macAddress = getMacAddress();
        // Getters that fall back to "" add nothing to the string, so a device with no IMEI and no
        // MAC gets an id built only from model and brand.
        String hint = getIMEI() + deviceName + brandName + macAddress;
        return MD5.toMd5(hint);
    }

    /**
     *
     * @Title: getPackageName
     * @return  应用包名
     * @return String    返回类型
     */
    public static String getPackageName() {
        return FunApplication.get().getPackageName();
    }

    /**
     * @Title: getIMEI
     * @return  获取 IMEI
     * @return String    返回类型
     */
    public static String getIMEI()
    {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) FunApplication.get()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // A null or empty IMEI becomes "", and spaces are stripped from a real one. Any
            // exception, such as a missing permission, also leaves "".
            deviceId = (imei == null || imei.length() <= 0) ? "" : imei
                    .replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * @Title: getIMSI
     * @return  获取SIM卡串号
     * @return String    返回类型
     */
    public static String getIMSI()
    {
        String subscriberId = "";
        try {
            TelephonyManager tm = (TelephonyManager) FunApplication.get()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            // A null or empty subscriber id becomes "", and any thrown exception leaves "" as
            // well.
            subscriberId = (imsi == null || imsi.length() <= 0) ? "" : imsi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriberId;
    }

    public static String getOperatorCountryIso() {
        String iso = "";
        try {
            TelephonyManager tm = (TelephonyManager) FunApplication.get()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String countryIso = tm.getNetworkCountryIso();
            // A null or empty ISO code, or any exception from the telephony service, yields "".
            iso = (countryIso == null || countryIso.length() <= 0) ? "" : countryIso;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iso;
    }

    /**
     * 获取当前WiFi连接的Mac地址，无法获取时返回空串
     *
     * @return String
     */
    public static String getMacAddress() {
        String macAddress = "";
        // This call has no try block, unlike the telephony getters, so an exception from the WiFi
        // service reaches the caller, including generateDeviceId().
        WifiManager wifiManager = (WifiManager) FunApplication.get().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "";
            }
        }
        return macAddress;
    }

    /**
     * 得到客户端的版本信息 清单文件中（versionName）
     *
     * @return String
     */
    public static String getClientVersionName() {
        String version = "";
        try {
            // Flags of 0 are enough because only versionName is read. If the lookup fails, the
            // method returns "".
            PackageInfo pInfo = FunApplication.get().getPackageManager().getPackageInfo(FunApplication.get().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int getClientVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = FunApplication.get().getPackageManager().getPackageInfo(FunApplication.get().getPackageName(), 0);
            // Returns 0 if the package lookup throws NameNotFoundException.
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getSystemName() {
        return "android";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrandName() {
        // Turns null into "". An empty brand stays "", so this behaves the same as the
        // TextUtils.isEmpty check in getDeviceName().
        String brand = Build.BRAND;
        if (null != brand) {
            if (brand.length() <= 0) {
                brand = "";
            }
        } else {
            brand = "";
        }
        return brand;
    }

    public static String getDeviceName() {
        String result = Build.MODEL;
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    public static String getNetworkOperatorName() {
        String opName;
        TelephonyManager manager = (TelephonyManager) FunApplication.get()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            opName = manager.getNetworkOperatorName();
        } else {
            // "NO_SERVER" is returned only when the system service itself is null. Otherwise the
            // operator name is passed through as the service gives it.
            opName = "NO_SERVER";
        }
        return opName;
    }

    public static double getCPUClock() {
        // The file holds the maximum frequency of cpu0 as a single integer, which the conversion
        // below treats as kHz.
        String command = "cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        int freMax = 0;
        double freGHz = 0;
        // runCommand returns null when exec throws, and then the result is 0.
        Map<String, Object> map = runCommand(command);
        if (map == null) {
            freGHz = 0;
        } else {
            // Only standard output is read; the error stream in the map is left untouched.
            InputStream is = (InputStream) map.get("input");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            StringBuilder sb = new StringBuilder();
            try {
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String result = sb.toString();
                // Lines are joined with no separator. Empty or non-numeric output makes parseInt
                // throw, which leaves freMax at 0 and the result at 0.0.
                freMax = Integer.parseInt(result);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
                if (ir != null) {
                    try {
                        ir.close();
                    } catch (IOException e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

            //单位是GHz
            freGHz = freMax / (1000 * 1000.0);

            //保留两位小数
            BigDecimal b = new BigDecimal(freGHz);
            // This converts kHz to GHz and rounds half up to two places. For example, 1804800 /
            // 1,000,000 = 1.8048, which becomes 1.80.
            freGHz = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return freGHz;
    }

    public static int getNumCores() {
        class CpuDirFilter implements FileFilter {
            @Override
            public boolean accept (File pathname) {
                // The pattern matches "cpu" followed by exactly one digit. Entries like cpufreq
                // and cpuidle are skipped, and so is cpu10 or any higher number.
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        int cores;
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            // listFiles returns null if the path is not a readable directory. The
            // NullPointerException this causes is caught and gives 1, while a readable directory
            // with no matches gives 0.
            cores = files.length;
        } catch (Exception e) {
            //Default to return 1 core
            cores = 1;
        }
        return cores;
    }

    public static String getCpuName() {
        String path = "/proc/cpuinfo";
        String firstLine = "";
        String[] parts;

        try {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr);
            // The first line has the form "key : value". Splitting on a colon plus whitespace,
            // limited to two parts, keeps any later colons inside the value, so "Processor\t:
            // AArch64 rev 4" yields "AArch64 rev 4".
            firstLine = br.readLine();
            br.close();
            parts = firstLine.split(":\\s+", 2);
            return parts[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // null is returned only when opening or reading the file throws an IOException.
        return null;
    }

    public static String getCpuArchitecture() {
        // The ABI is added: the first cpuinfo line may not name the architecture.
        String cpuInfo = getCpuName() + " " + Build.CPU_ABI;

        // When getCpuName() returns null, the string starts with "null" but is still searched.
        // Lowercasing lets "ARMv7" and "armeabi-v7a" both match. "arm" is checked first, so
        // "arm64-v8a" gives "arm", "x86_64" gives "x86", and anything else gives "unknown".
        String cpuInfo_Makers = cpuInfo.toLowerCase();
        String cpuArchitecture = "unknown";
        if (cpuInfo_Makers.contains("arm")) {
            cpuArchitecture = "arm";
        } else if (cpuInfo_Makers.contains("x86")) {
            cpuArchitecture = "x86";
        }

        return cpuArchitecture;
    }

    public static double getMemTotal() {
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;

        BufferedReader br = null;
        try {
            // The 8-character buffer is enough because only the first line is read.
            br = new BufferedReader(new FileReader(path), 8);
            String line = br.readLine();
            if (line != null) {
                firstLine = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This expects a first line like "MemTotal:  3854560 kB". The text between ':' and the
        // first 'k' is trimmed to the number of kB.
        int beginIndex = firstLine.indexOf(':');
        int endIndex = firstLine.indexOf('k');
        firstLine = firstLine.substring(beginIndex + 1, endIndex).trim();
        totalRam = Integer.parseInt(firstLine);

        double memGB = 0.0;
        // This converts kB to GB and rounds half up to two places. For example, 3854560 / 1048576
        // ≈ 3.676, which becomes 3.68.
        memGB = totalRam / (1024 * 1024.0);
        //保留两位小数
        BigDecimal b = new BigDecimal(memGB);
        memGB = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        return memGB;
    }

    private static Map<String, Object> runCommand(String command) {
        Map<String, Object> map;
        InputStream is;
        InputStream es;
        try {
            map = new HashMap<String, Object>();
            // exec splits the command on whitespace and runs it without a shell. The process is
            // not waited on, and closing the returned streams is left to the caller.
            Process p = Runtime.getRuntime().exec(command);
            is = p.getInputStream();
            es = p.getErrorStream();
            map.put("input", is);
            map.put("error", es);
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getRootAuth() {
        // This always returns false; no root check is made.
        boolean rootAuth = false;
        return rootAuth;
    }

    public static String getLanguage() {

        // Returns the language code of the configuration locale, for example "en".
        Locale systemLocale = FunApplication.get().getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage();
        return strLanguage;
    }



    // 检查当前是否有可用网络
    public static boolean hasNet() {
        NetworkInfo currentNetWork = NetWorkTypeUtils.getAvailableNetWorkInfo();
        // True whenever NetWorkTypeUtils returns any NetworkInfo; the connection type is ignored.
        return (currentNetWork != null);
    }

    public static void closeCursor(Cursor cursor) {
        // Safe to call with null or with an already closed cursor; it does nothing in those cases.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static boolean isEmail(String email) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static String curTimeStringSimple() {
        // Formats the current time as a 24-hour "HH:mm" string in the default locale and time
        // zone.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(new Date());
    }

    public static boolean hasGooglePlay() {
        return checkPackage(FunApplication.get(), GOOGLE_PLAY_PACKAGE_NAME);
    }

    public static boolean checkPackage(Context context, String targetPackage) {
        boolean installed = false;

        // A null or empty package name returns false without asking PackageManager.
        if (!TextUtils.isEmpty(targetPackage)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo info = packageManager.getPackageInfo(targetPackage, 0);
                if (info != null) {
                    installed = true;
                }

            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }

        return installed;
    }

    public static void openGooglePlay(Context context) {
        try {
            if (checkPackage(context, GOOGLE_PLAY_PACKAGE_NAME)) {
                // This targets the store's own activity explicitly. FLAG_ACTIVITY_NEW_TASK lets a
                // non-Activity context, such as the application, start it.
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(GOOD_COMMENT_JUMP_URL));
                browserIntent.setClassName(GOOGLE_PLAY_PACKAGE_NAME, GOOGLE_PLAY_PACKAGE_ACTIVITY);
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            } else {
                // Without the store, the https URL goes to whatever handles VIEW, usually a
                // browser. No NEW_TASK flag is set here, so a non-Activity context throws, and
                // that exception is caught below.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(GOOD_COMMENT_JUMP_URL));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean sdCardMounted() {
        String status = Environment.getExternalStorageState();
        // True only when the state is exactly MEDIA_MOUNTED, which means writable. The read-only
        // state is a separate constant, so it already fails the first test.
        return status.equals(Environment.MEDIA_MOUNTED) &&
                !status.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    public static long getFirstInstallTime() {
        long result = 0;
        try {
            // firstInstallTime is in milliseconds since the epoch. The GET_PERMISSIONS flag does
            // not affect that field. The method returns 0 if the lookup fails.
            PackageInfo packageInfo = FunApplication.get().getPackageManager().getPackageInfo(Tools.getPackageName(), PackageManager.GET_PERMISSIONS);
            result = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> List<T> getListFromArray(T[] array) {
        List<T> list = null;
        // A null array gives an empty list rather than null.
        if (array == null) {
            list = new ArrayList<T>();
        } else {
            list = new ArrayList<T>(array.length);
            for (T entry : array) {
                list.add(entry);
            }
        }
        return list;
    }

    public static <T> List<T> getListFromArrayReverse(T[] array) {
        // Unlike getListFromArray, a null array throws NullPointerException here. An array [a, b,
        // c] gives [c, b, a].
        List<T> list = new ArrayList<T>(array.length);
        for (int index = array.length - 1; index >= 0; index--) {
            list.add(array[index]);
        }
        return list;
    }
}
