/*
 * Sets up and holds the toolbox library's process-wide state, and turns package-installed
 * broadcasts into install reports. init must run once before getInstance, which otherwise throws.
 * init fixes the environment to prod, sets logging, and builds the single instance from the
 * application context, which also starts the stats core. Region and the gold-system flag are plain
 * static switches with defaults. onPackageAddReceived filters a broadcast down to a fresh install,
 * extracts the package name and, when a click record exists for it, reports the install and
 * deletes the record.
 */
package com.daldato.common.toolbox;

import android.content.Context;
import android.content.Intent;

import com.daldato.common.toolbox.v2.ToolCacheManager;
import com.daldato.common.toolbox.v2.stats.ReportToolDataClick;
import com.daldato.common.toolbox.v2.stats.ToolStatsCore;
import com.daldato.common.toolbox.v2.stats.ToolStatsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URI;

/**
 * 工具盒子配置
 *
 */
public class ToolboxManager {

    /**
     * 用于展示推荐工具Tab界面
     */
    public static final String ACTTION_SHOW_OFFERS = "com.daldato.common.toolbox.action.SHOW_OFFERS";

    /**
     * 监听安装包的时间范围(毫秒)
     */
    public static final long LISTEN_PKG_ADD_TIME = 24 * 60 * 60 * 1000l;

    /**
     * Written by applyEnvironment: false for prod, true for dev and test, and left unchanged for
     * any other name.
     */
    public static boolean DEBUG = false;

    public enum Region {
        CHINA, OVERSEA
    }

    private static ToolboxManager instance;

    /**
     * Defaults to OVERSEA, so isOversea returns true until setRegion changes it.
     */
    private static Region region = Region.OVERSEA;

    private static boolean goldSystemEnabled = false;

    private Context context;

    private ToolboxManager(Context context) {
        this.context = context;

        // Stats setup runs once, inside the single construction performed by init.
        ToolStatsCore.init(context);
    }

    /**
     * Independent of init; sets up the shared image loader with a disk cache of 10 * 1024 * 1024
     * bytes, that is 10 MB.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheSize(10 * 1024 * 1024).build();

        ImageLoader.getInstance().init(config);
    }

    public static synchronized ToolboxManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please call init(Context, boolean) first");
        }

        return instance;
    }

    /**
     * Initialize toolbox service
     *
     * @param context   application context
     * @param enableLog enable log output
     */
    public static synchronized ToolboxManager init(Context context, boolean enableLog) {
        // Only the first call does any work; later calls return the existing instance and ignore
        // their arguments, so a second call cannot change the logging setting.
        if (instance == null) {
            // apply environment first
            applyEnvironment("prod");
            
            // and then log
            LogHelper.setLogEnabled(enableLog);
            // The application context is stored rather than the caller's, so the long-lived
            // singleton does not keep an Activity alive.
            instance = new ToolboxManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * apply settings for given environment(prod, dev, test)
     *
     * @param env environment
     */
    static void applyEnvironment(final String env) {
        if ("prod".equals(env)) {
            DEBUG = false;
        } else if ("dev".equals(env)) {
            DEBUG = true;
        } else if ("test".equals(env)) {
            DEBUG = true;
        }

        // The cache and stats layers receive the environment name even when it matched none of the
        // branches above.
        ToolCacheManager.setEnvironment(env);
        ToolStatsCore.setEnvironment(env);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void setRegion(Region region) {
        ToolboxManager.region = region;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static Region getRegion() {
        return region;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static boolean isOversea() {
        return region == Region.OVERSEA;
    }

    /**
     * 是否开启Gold系统
     */
    public static void setGoldSystemEnable(boolean value) {
        ToolboxManager.goldSystemEnabled = value;
    }

    /**
     * 检查Gold系统是否开启
     */
    public static boolean isGoldSystemEnabled() {
        return goldSystemEnabled;
    }

    /**
     * 安装时调用
     */
    public static void onPackageAddReceived(Context context, Intent intent) {
        if (context == null || intent == null) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.d("ToolboxManager", "Params error.");
            }
            return;
        }

        // The whole broadcast is ignored when the saved preference says the toolbox is not shown.
        if (!SharedPrefsUtils.isNeedShowToolbox(context)) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.d("ToolboxManager", "Not need show toolbox!");
            }
            return;
        }

        String action = intent.getAction();
        if (!Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.d("ToolboxManager", "Not ACTION_PACKAGE_ADDED: " + action);
            }
            return;
        }

        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                false);
        if (LogHelper.isLogEnabled()) {
            LogHelper.d("ToolboxManager", "ACTION_PACKAGE_ADDED, replaceing? " + replacing);
        }
        // Upgrades of an already installed app arrive with EXTRA_REPLACING set to true and are not
        // counted as installs.
        if (replacing) {
            // 不处理升级安装包
            return;
        }

        String data = intent.getDataString();
        // package:com.xxx.xxx
        String pkgName = URI.create(data).getSchemeSpecificPart();

        handlePackageInstalled(context, pkgName);
    }

    private static void handlePackageInstalled(Context context, String pkgName) {
        ToolCacheManager cacheManager = ToolCacheManager.getInstance(context);
        // Null when no stored click for this package is valid, in which case nothing is reported.
        ReportToolDataClick record = cacheManager.getValidClickTimeRecord(pkgName);

        // The record is removed right after it is reported, so a later broadcast for the same
        // package does not report the same click again.
        if (record != null) {
            // 上报安装数据
            ToolStatsHelper.reportInstall(context, record);

            // 清除记录
            cacheManager.removeValidClickRecord(pkgName);
        }
    }

    public static void onConnectiveReceived(Context context, Intent intent) {
    }

    public void showOffers() {
        Intent intent = new Intent(ToolboxManager.ACTTION_SHOW_OFFERS);

        // Needed because the stored context is the application context, and starting an activity
        // from a non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Limits the implicit SHOW_OFFERS intent to activities inside the host app's own package.
        intent.setPackage(context.getPackageName());

        context.startActivity(intent);
    }
}
