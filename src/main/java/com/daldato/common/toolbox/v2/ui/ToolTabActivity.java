/*
 * Loads a tool project through the cache manager and shows it either as a tab pager or as an empty
 * view with a refresh button. On a fresh start it fetches the project, and projectCallback posts
 * the loading dialog and the resulting screen to the UI thread. A connectivity receiver shows a
 * notice bar when neither Wi-Fi nor mobile data is on. Tapping the bar offers to switch one on, or
 * opens Wi-Fi settings. Flags, page index, status and project go into the saved bundle, so a
 * recreated activity rebuilds its screen without fetching. As the tab fragments' host, it tracks
 * which log ids were reported since the last resume and hands out a click handler.
 */
package com.daldato.common.toolbox.v2.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.common.toolbox.ConnectivityManagerCompat;
import com.daldato.common.toolbox.LogHelper;
import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.Utils;
import com.daldato.common.toolbox.activity.LoadingDialog;
import com.daldato.common.toolbox.v2.ToolCacheManager;
import com.daldato.common.toolbox.v2.ToolProject;
import com.daldato.common.toolbox.v2.ToolboxLicenseManager;
import com.daldato.common.toolbox.v2.ToolboxRestCallback;
import com.daldato.common.toolbox.v2.stats.ReportEntryToolbox;
import com.daldato.common.toolbox.v2.stats.ToolStatsHelper;
import com.daldato.common.toolbox.v2.ui.view.PagerSlidingTab;

import java.util.HashSet;
import java.util.List;

public class ToolTabActivity extends FragmentActivity implements TabFragment.ITabFragmentHost {
    /**
     * Public tab type keys. selectInitialTab compares the intent's "tabType" extra to each tab's
     * tabType, ignoring case.
     */
    final public static String TAB_TYPE_APPS = "apps";

    final public static String TAB_TYPE_GAMES = "games";

    final public static String TAB_TYPE_PICKS = "picks";

    /**
     * Wi-Fi和移动网络均未开启
     */
    protected static final int NET_NONE = 0;
    /**
     * 只开启了WI-FI
     */
    protected static final int NET_WIFI = 2;
    /**
     * 只开启了移动网络
     */
    protected static final int NET_MOBILE = 1;
    /**
     * Wi-Fi和移动网络均已开启
     */
    protected static final int NET_BOTH = 4;

    /**
     * Set first in onCreate. Toasts, system service lookups, the dialog view inflation and the
     * mobile-settings launch use this instead of the activity.
     */
    private Context appContext;

    /**
     * Created lazily by showLoadingDialog and reused after that.
     */
    private LoadingDialog loadingDialog;

    /**
     * Built on the first tap of the notice bar while both radios are off, then reused. The
     * connectivity receiver dismisses it once a network switch is on again.
     */
    private Dialog noNetworkDialog;

    /**
     * tabContent and emptyView are shown as opposites: showTabs shows the tabs and hides the empty
     * view, and showEmptyView does the reverse.
     */
    private View tabContent;

    private View emptyView;

    private TextView emptyTips;

    private View networkNoticeBar;

    private PagerSlidingTab tabStrip;

    private ViewPager viewPager;

    /**
     * Set only from a status 200 result with a non-null body. It is saved whole as Serializable.
     */
    ToolProject project;

    /**
     * Status of the last load, or -3 when a project came back without data. Only 200 together with
     * a restored project lets recreation show tabs.
     */
    int status;

    /**
     * Taken from the "level" extra, defaulting to 1. It is passed to the report entry and to the
     * pager adapter.
     */
    int level;

    /**
     * Built once in parseIntent and reported on every onResume.
     */
    ReportEntryToolbox reportEntry;

    private SlidePageFragmentAdapter pagerAdapter;

    String entry;
    /**
     * Selected page index. -1 means none chosen yet, which lets selectInitialTab pick a page from
     * tabType. It is updated by pageChangeListener and saved.
     */
    int lastPosition = -1;

    /**
     * True while the notice bar is visible. Both close paths check it before hiding the bar.
     */
    boolean netBarShown = false;

    /**
     * True after showEmptyView and false after showTabs. On restore, true forces the empty view.
     */
    boolean blankShown = false;

    boolean firstResume = true;

    /**
     * Read from the intent. It matters only while lastPosition is still negative.
     */
    String tabType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // The layout must be set before initEmptyView and initTabViews look up ids. Those lookups
        // must finish before the branch below shows one of the two views.
        setContentView(getContentViewId());
        initEmptyView();
        initTabViews();
        ShowReportManager.getInstance().init(appContext);

        // Runs before restore or fetch, because showTabs passes entry and level to the adapter.
        parseIntent();

        // A saved bundle means no fetch. For example, saved status 200, blankShown false and a
        // project present restore the tabs at lastPosition.
        if (savedInstanceState != null) {
            netBarShown = savedInstanceState.getBoolean("isNetBarShown");
            blankShown = savedInstanceState.getBoolean("isBlankShown");
            firstResume = savedInstanceState.getBoolean("isFirstResume");
            lastPosition = savedInstanceState.getInt("lastPosition");
            status = savedInstanceState.getInt("status");
            project = (ToolProject) savedInstanceState.getSerializable("project");

            // Any one of these conditions shows the empty view with the saved status. A saved -3
            // keeps the "no data" text.
            if (blankShown || status != 200 || project == null) {
                showEmptyView(status);
            } else
                showTabs();
        } else {
            // Fresh start. projectCallback receives onStart, then onSuccess or onFail, and drives
            // the loading dialog and the resulting view.
            ToolCacheManager manager = ToolCacheManager.getInstance(getApplicationContext());
            manager.getProject("project", projectCallback);
        }

        // Paired with unregisterReceiver in onDestroy.
        registerConnectivityReceiver();
    }

    private void parseIntent() {
        // A missing or empty "entry" becomes "default". Otherwise every '#' is stripped, so
        // "#home#" becomes "home".
        Intent intent = getIntent();
        entry = intent.getStringExtra("entry");
        if (TextUtils.isEmpty(entry))
            entry = "default";
        else
            entry = entry.replaceAll("#", "");

        level = intent.getIntExtra("level", 1);
        tabType = intent.getStringExtra("tabType");

        // License and child are looked up under the same "project" name that is used to fetch the
        // project.
        ToolboxLicenseManager tlm = ToolboxLicenseManager.getInstance(getApplicationContext());
        String myLicense = tlm.getLiceseByName("project");
        String myChild = tlm.getChildByName("project");
        reportEntry = new ReportEntryToolbox(myLicense, myChild, entry, level);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the reads in onCreate's restore branch.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isNetBarShown", netBarShown);
        outState.putBoolean("isBlankShown", blankShown);
        outState.putBoolean("isFirstResume", firstResume);
        outState.putInt("lastPosition", lastPosition);
        outState.putInt("status", status);
        outState.putSerializable("project", project);
    }

    private void initEmptyView() {
        emptyView = findViewById(R.id.v2_empty_view);
        emptyTips = (TextView) emptyView.findViewById(R.id.v2_toolbox_emptyview_tips);
        // 刷新
        View noAppsRefreshButton = emptyView.findViewById(R.id.v2_empty_refresh);
        // Repeats the fresh-start fetch. Through projectCallback it shows the loading dialog, then
        // the tabs or the empty view again.
        noAppsRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolCacheManager manager = ToolCacheManager.getInstance(appContext);
                manager.getProject("project", projectCallback);
            }
        });
    }

    private void initTabViews() {
        tabContent = findViewById(R.id.tab_content);
        tabStrip = (PagerSlidingTab) tabContent.findViewById(R.id.pager_sliding_tab);
        viewPager = (ViewPager) tabContent.findViewById(R.id.tab_view_pager);

        // One listener serves the bar and its close button and tells them apart by view id.
        View.OnClickListener networkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the bar. The next connectivity broadcast that finds no
                // network shows it again.
                if (android.R.id.closeButton == v.getId()) {// 关闭“无网络”提示条
                    if (networkNoticeBar != null && netBarShown) {
                        networkNoticeBar.setVisibility(View.GONE);
                        netBarShown = false;
                    }
                } else if (v.getId() == R.id.network_notice_bar) {// "无网络提示"
                    onNoNetworkBarClicked();
                }
            }
        };

        networkNoticeBar = tabContent.findViewById(R.id.network_notice_bar);
        // Starts hidden. Only the connectivity receiver makes it visible.
        networkNoticeBar.setVisibility(View.GONE);
        networkNoticeBar.setOnClickListener(networkListener);

        View closeBtn = networkNoticeBar.findViewById(android.R.id.closeButton);
        closeBtn.setOnClickListener(networkListener);
    }

    /**
     * Overridable, but any replacement layout must still contain every id looked up in
     * initEmptyView and initTabViews.
     */
    protected int getContentViewId() {
        return R.layout.v2_tooltab_container;
    }

    protected void showToast(int str) {
        showToast(getString(str));
    }

    protected void showToast(String str) {
        Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        // 每次打开，清除上次统计过的ID
        reportedIds.clear();

        // Sent on every resume, including the first. Clearing reportedIds first means fragments
        // may report each log id once more per visit.
        ToolStatsHelper.reportEnterToolbox(appContext, reportEntry);
        firstResume = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(connectivityReceiver);
        Utils.destroyActivityViews(this);
    }

    /**
     * 展示tabs
     */
    private void showTabs() {
        // Requires a non-null project. A new adapter is built on each call, for example after a
        // refresh.
        blankShown = false;

        emptyView.setVisibility(View.GONE);
        tabContent.setVisibility(View.VISIBLE);

        pagerAdapter = new SlidePageFragmentAdapter(getSupportFragmentManager(), project.tabs, entry, level);
        viewPager.setAdapter(pagerAdapter);
        // The current item is set before the tab strip attaches pageChangeListener, so that
        // listener does not fire for the initial page.
        selectInitialTab();

        tabStrip.setPage(viewPager, pageChangeListener);
    }

    private void selectInitialTab() {
        // With tabs [apps, games, picks] and tabType "GAMES", the loop sets lastPosition to 1.
        // When nothing matches, the fallback below picks 0.
        if (lastPosition < 0 && !TextUtils.isEmpty(tabType)) {
            for (int i = 0; i < project.tabs.size(); i++) {
                if (tabType.equalsIgnoreCase(project.tabs.get(i).tabType)) {
                    lastPosition = i;
                    break;
                }
            }
        }
        if (lastPosition < 0)
            lastPosition = 0;
        viewPager.setCurrentItem(lastPosition);
    }

    /**
     * 在没有数据的情况下展示
     */
    private void showEmptyView(int status) {
        // The status is stored so it is saved. -3 shows the data-empty text, and any other value
        // shows the no-network message.
        blankShown = true;
        this.status = status;
        emptyView.setVisibility(View.VISIBLE);
        tabContent.setVisibility(View.GONE);

        if (status == -3) {
            emptyTips.setText(R.string.toolbox_v2_data_empty);
        } else
            emptyTips.setText(R.string.toolbox_v2_nonetwork_message);
    }

    private void registerConnectivityReceiver() {
        IntentFilter connectivityChangeFilter = new IntentFilter();
        connectivityChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityChangeFilter);
    }

    protected void dismissLoadingDialog() {
        // Only a showing dialog is dismissed. Any exception from dismiss is caught and ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            }
        }
    }

    protected void showLoadingDialog(int res) {
        // Created once. Cancelling it, for example with back, finishes the activity.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.Dialog_Fullscreen);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ToolTabActivity.this.finish();
                }
            });
        }

        // The message is replaced on every call, so one dialog serves different texts.
        loadingDialog.setMessage(res);
        loadingDialog.show();
    }

    /**
     * 点击"未联网"提示时，弹出网络切换对话框
     */
    protected void onNoNetworkBarClicked() {
        // NET_NONE opens the switch dialog. Any other state means a radio is on, so Wi-Fi settings
        // open in a new task instead.
        int netSwitchStatus = getNetSwitchStatus();

        if (netSwitchStatus == NET_NONE) {

            // The dialog and its listeners are built once and then only shown again.
            if (noNetworkDialog == null) {

                noNetworkDialog = getNoNetworkDialog();
                noNetworkDialog.setCanceledOnTouchOutside(true);
                // These ids must exist in the view from getNoNetworkDialogView, including in any
                // override.
                View wifi = noNetworkDialog.findViewById(R.id.toolbox_network_dialog_wifi_textview);
                View mobile = noNetworkDialog.findViewById(R.id.toolbox_network_dialog_mobile_textview);

                wifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        switchWifi(true);
                        noNetworkDialog.dismiss();
                    }
                });

                mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        switchMobileData(true);
                        noNetworkDialog.dismiss();
                    }
                });
            }

            noNetworkDialog.show();
        } else {
            // 打开WIFI设置页面
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 获取"未联网"提示的对话框
     */
    protected Dialog getNoNetworkDialog() {
        // The content view is inflated with the application context. It must contain R.id.title,
        // or the title lookup returns null.
        Dialog dialog = new Dialog(this, R.style.ToolboxCustomDialog);

        dialog.setContentView(getNoNetworkDialogView(appContext));

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(R.string.toolbox_network_set);

        return dialog;
    }

    /**
     * 提供"未联网"提示对话框的样式
     */
    protected View getNoNetworkDialogView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.v2_network_setting_dialog, null);
    }

    private void switchWifi(final boolean enable) {
        // setWifiEnabled runs on a background thread. onPostExecute runs on the main thread and
        // shows the toast; its result is always null.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                WifiManager mWifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (mWifiMgr != null)
                    mWifiMgr.setWifiEnabled(enable);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onWifiToggled(result);
            }

            protected void onWifiToggled(Void result) {
                showToast(R.string.toolbox_network_wifi_on);
            }
        };
        task.execute();
    }

    private void switchMobileData(boolean enable) {
        boolean success = false;

        // The toast appears before the attempt and whatever its outcome.
        showToast(R.string.toolbox_network_mobile_on);
        // A direct toggle is tried only where the compat helper reports support. Otherwise success
        // stays false.
        if (ConnectivityManagerCompat.isSetMobileDataSupport()) {
            ConnectivityManager cm = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            success = ConnectivityManagerCompat.setMobileDataEnabled(cm, enable);
        }

        // Fallback: data roaming settings open only when some activity resolves the intent, so
        // startActivity has a target. FLAG_ACTIVITY_NEW_TASK is required to start from the
        // application context.
        if (!success) {
            PackageManager packageManager = appContext.getPackageManager();
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && activities.size() > 0) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        }
    }

    /**
     * 获取当前未联网状态，Wi-Fi和移动网络目前是开启或关闭。
     *
     * @return 返回当前的网络开关状态，返回值有以下四种：
     *         <ul>
     *         <li>{@link #NET_NONE}Wi-Fi和移动网络均未开启
     *         <li>{@link #NET_WIFI}只开启了WI-FI
     *         <li>{@link #NET_MOBILE}只开启了移动网络
     *         <li>{@link #NET_BOTH}Wi-Fi和移动网络均已开启
     *         </ul>
     */
    protected int getNetSwitchStatus() {
        boolean isWifiEnabled = isWifiEnabled(getApplicationContext());
        boolean isMobileDataEnabled = isMobileDataEnabled(getApplicationContext());
        // Both on gives NET_BOTH (4), Wi-Fi only gives NET_WIFI (2), mobile only gives NET_MOBILE
        // (1), and neither gives NET_NONE (0).
        int netSwitchStatus = NET_NONE;

        if (isWifiEnabled && isMobileDataEnabled)
            netSwitchStatus = NET_BOTH;
        else if (isWifiEnabled)
            netSwitchStatus = NET_WIFI;
        else if (isMobileDataEnabled)
            netSwitchStatus = NET_MOBILE;

        return netSwitchStatus;
    }

    // 获取当前 WiFi开关状态
    static boolean isWifiEnabled(Context conetxt) {
        WifiManager wifiManager = (WifiManager) conetxt
                .getSystemService(Context.WIFI_SERVICE);
        // ENABLING counts as on. Every other state, and a missing WifiManager, count as off.
        return wifiManager != null
                && (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING || wifiManager
                .getWifiState() == WifiManager.WIFI_STATE_ENABLED);
    }

    // 获取当前 移动数据开关状态
    static boolean isMobileDataEnabled(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Mobile is judged by data connection state, not by a setting. Mobile data that is enabled
        // but disconnected reads as off here.
        return telManager != null
                && (telManager.getDataState() == TelephonyManager.DATA_CONNECTED || telManager
                .getDataState() == TelephonyManager.DATA_CONNECTING);
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On each connectivity change, no radio on shows the bar. Otherwise the bar is hidden
            // and an open switch dialog is closed.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        getSystemService(CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    if (getNetSwitchStatus() == NET_NONE) {
                        if (networkNoticeBar != null) {
                            networkNoticeBar.setVisibility(View.VISIBLE);
                            netBarShown = true;
                        }
                    } else {// 联网的情况下，清除因为断网打开的相关“无网络”提示

                        if (networkNoticeBar != null && netBarShown) {
                            networkNoticeBar.setVisibility(View.GONE);
                            netBarShown = false;
                        }

                        if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
                            noNetworkDialog.dismiss();
                        }
                    }
                }
            }
        }
    };

    /**
     * All view changes go through runOnUiThread. The status field is written directly.
     */
    ToolboxRestCallback<ToolProject> projectCallback = new ToolboxRestCallback<ToolProject>() {
        @Override
        public void onSuccess(int status, ToolProject bean) {
            handleProjectResult(status, bean);
        }

        @Override
        public void onStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog(R.string.toolbox_v2_loading);
                }
            });
        }

        public void handleProjectResult(final int status, ToolProject home) {
            // Stored before the branch below. The no-data path then overwrites it with -3 through
            // showEmptyView.
            ToolTabActivity.this.status = status;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });

            // A non-null project with status 200 but no data is reported as -3 so the empty view
            // shows the "no data" text; showEmptyView keeps -3 as the status to save.
            if (200 == status && home != null) {

                ToolTabActivity.this.project = home;

                // hasData decides between tabs and the "no data" empty view.
                if (project.hasData()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTabs();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmptyView(-3);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView(status);
                    }
                });
            }
        }

        @Override
        public void onFail(final int status, String msg) {
            // Any failure status except -3 shows the no-network text.
            ToolTabActivity.this.status = status;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    showEmptyView(status);
                }
            });
        }
    };

    /**
     * Same close handling as the listener in initTabViews, but any other view id opens the switch
     * dialog.
     */
    View.OnClickListener networkBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (android.R.id.closeButton == v.getId()) {// 关闭“无网络”提示条
                if (networkNoticeBar != null && netBarShown) {
                    networkNoticeBar.setVisibility(View.GONE);
                    netBarShown = false;
                }
            } else
                onNoNetworkBarClicked();
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.i("ToolTabActivity", lastPosition + " -> " + position);
            }
            // Repeated selection of the current page is ignored.
            if (lastPosition == position)
                return;

            // Moving from page 0 to 2 calls onSelected(false) on fragment 0, then onSelected(true)
            // on fragment 2, and sets lastPosition to 2. Positions without a fragment yet are
            // skipped. Without an adapter, lastPosition stays unchanged.
            if (pagerAdapter != null) {
                TabFragment fragment;
                fragment = pagerAdapter.findFragmentByPosition(lastPosition);
                if (fragment != null)
                    fragment.onSelected(false);

                fragment = pagerAdapter.findFragmentByPosition(position);
                if (fragment != null)
                    fragment.onSelected(true);

                lastPosition = position;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Log ids reported since the last onResume, which clears it.
     */
    HashSet<String> reportedIds = new HashSet<>(8);

    @Override
    public void setReported(String logId) {
        reportedIds.add(logId);
    }

    @Override
    public boolean canReport(String logId) {
        // True for any id until setReported records it in the current visit.
        return !reportedIds.contains(logId);
    }

    @Override
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    public ToolClickHandler getToolClickHandler() {
        // A new handler on every call. Its toast override posts to the UI thread, so the handler
        // may call it from any thread.
        return new ToolClickHandler(this) {
            @Override
            protected void showToast(final String msg) {
                ToolTabActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToolTabActivity.this.showToast(msg);
                    }
                });
            }
        };
    }

}
