/*
 * Hosts the app's main screen: a FragmentTabHost with home, catalog, download and obderen tabs, an
 * action bar, and a static reference to the live instance for other code. Network, locale and app
 * state broadcasts go to receivers registered in onCreate and released in onDestroy. Download
 * start and finish broadcasts are watched only between onResume and onPause, to show a red point
 * on the download tab. Tapping the obderen indicator opens CustomToolTabActivity, and exiting with
 * Back needs a second press within two seconds, after which downloads stop and the process is
 * killed.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.common.toolbox.sample.CustomToolTabActivity;
import com.facebook.AppEventsLogger;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.receiver.NetStateReceiver;
import com.beldafen.mobile.client.receiver.StateReceiver;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.UpdateManager;
import com.beldafen.mobile.client.uis.fragments.ObderenAdFragment;
import com.beldafen.mobile.client.uis.fragments.CatalogFragment;
import com.beldafen.mobile.client.uis.fragments.DownloadFragment;
import com.beldafen.mobile.client.uis.fragments.HomeFragment;
import com.beldafen.mobile.client.uis.widgets.MainActionBar;
import com.beldafen.mobile.client.uis.widgets.MainTabImageView;

import java.util.Timer;
import java.util.TimerTask;

public class MainTabsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared to null in onDestroy, so callers of getInstance must handle
     * null.
     */
    private static MainTabsActivity instance;
    /**
     * Tab tags read from string resources in onCreate; they serve both as FragmentTabHost tab ids
     * and as the keys getTabViewByTag matches.
     */
    String tabIdHome;
    String tabIdCatalog;
    String tabIdHistory;
    String tabIdDownload;
    String tabIdObderen;
    private FragmentTabHost tabHost;
    private MainActionBar mainActionBar;
    private LinearLayout homeTabView;
    private LinearLayout catalogTabView;
    private LinearLayout historyTabView;
    private LinearLayout downloadTabView;
    private LinearLayout obderenTabView;
    private NetStateReceiver netStateReceiver;
    private StateReceiver stateReceiver;
    /**
     * True for two seconds after a first Back press; a Timer thread clears it.
     */
    private boolean exitArmed;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MainTabsActivity.class);
        context.startActivity(intent);
    }

    public static MainTabsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main_tabs);
        // The action bar is found before setupTabs, whose tab listener calls
        // mainActionBar.rightHide.
        findActionBar();
        registerStateReceivers();
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Tags are loaded before setupTabs, which passes them to newTabSpec and createTabView.
        tabIdHome = getString(R.string.tab_id_home);
        tabIdCatalog = getString(R.string.tab_id_catalog);
        tabIdHistory = getString(R.string.tab_id_history);
        tabIdDownload = getString(R.string.tab_id_download);
        tabIdObderen = getString(R.string.tab_id_obderen);
        setupTabs();
        checkUpdate();
        StatisticsTool.get().access(this, "main");
    }

    private void setupTabs() {
        // setup binds the host to the support fragment manager and the tabcontent container, and
        // it has to run before any addTab.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        homeTabView = (LinearLayout) createTabView(tabIdHome, R.string.tab_home);
        catalogTabView = (LinearLayout) createTabView(tabIdCatalog, R.string.tab_catalog);
        downloadTabView = (LinearLayout) createTabView(tabIdDownload, R.string.tab_download);
        obderenTabView = (LinearLayout) createTabView(tabIdObderen, R.string.tab_recommend);

        // Tabs are added in this order, so index 0 is home and index 3 is obderen;
        // getCurrentTabView maps those indexes back to indicator views.
        tabHost.addTab(tabHost.newTabSpec(tabIdHome).setIndicator(homeTabView), HomeFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabIdCatalog).setIndicator(catalogTabView), CatalogFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabIdDownload).setIndicator(downloadTabView), DownloadFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabIdObderen).setIndicator(obderenTabView), ObderenAdFragment.class, null);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Switching to any tab other than download hides the right part of the action bar,
                // and every change, including to download, is logged with its tab tag.
                if (!tabId.equals(tabIdDownload)) {
                    mainActionBar.rightHide();
                }

                if (tabId.equals(tabIdObderen)) {
                }
                StatisticsTool.get().click(MainTabsActivity.this, "main", "main_tabs", tabId, null, null);
            }
        });
        // Setting this listener replaces the tab widget's own click handling on the obderen
        // indicator. A tap on it runs onClick, which launches CustomToolTabActivity.
        getTabViewByTag(tabIdObderen).setOnClickListener(this);
    }

    public void jumpToTab(String tabTag) {
        tabHost.setCurrentTabByTag(tabTag);
    }

    /**
     * Builds one indicator: the image view gets the tab id and the shared home_tab_image_selector
     * drawable, and the text shows the given string resource.
     */
    private View createTabView(String tabId, int title) {
        View view = UITools.inflate(this, R.layout.main_tab_view, null);
        MainTabImageView imageView = (MainTabImageView) view.findViewById(R.id.image);
        imageView.setTabId(tabId);
        imageView.setImageResource(R.drawable.home_tab_image_selector);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(title);
        return view;
    }

    public LinearLayout getCurrentTabView() {
        return (LinearLayout) tabHost.getTabWidget().getChildTabViewAt(tabHost.getCurrentTab());
    }

    /**
     * Compares tagId with each stored tag in turn and returns the matching indicator view, or null
     * if none matches; showRedPoint and hideRedPoint use the result directly, so they need a known
     * tag.
     */
    public LinearLayout getTabViewByTag(String tagId) {
        LinearLayout tabView = null;
        if (tagId.equals(tabIdHome)) {
            tabView = homeTabView;
        } else if (tagId.equals(tabIdCatalog)) {
            tabView = catalogTabView;
        } else if (tagId.equals(tabIdHistory)) {
            tabView = historyTabView;
        } else if (tagId.equals(tabIdDownload)) {
            tabView = downloadTabView;
        } else if (tagId.equals(tabIdObderen)) {
            tabView = obderenTabView;
        }

        return tabView;
    }


    /**
     * The red point is the indicator child with id red_point; showing sets VISIBLE, and hiding
     * sets GONE so it takes no space.
     */
    public void showRedPoint(String tabTag) {
        getTabViewByTag(tabTag).findViewById(R.id.red_point).setVisibility(View.VISIBLE);
    }

    public void hideRedPoint(String tabTag) {
        getTabViewByTag(tabTag).findViewById(R.id.red_point).setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On resume the download tab's red point is shown if any download is running, which covers
        // broadcasts missed while paused; it is not hidden here when none is.
        if (DownloadManager.getInstance().hasDownloading()) {
            showRedPoint(tabIdDownload);
        }
        registerDownloadReceiver();
        // Facebook app event logging is activated on each resume and deactivated on each pause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterDownloadReceiver();
        AppEventsLogger.deactivateApp(this);
    }

    private void findActionBar() {
        mainActionBar = (MainActionBar) findViewById(R.id.title);
    }


    public MainActionBar getMainActionBar() {
        return mainActionBar;
    }

    /**
     * Both start and finish broadcasts trigger a fresh hasDownloading check, so the red point
     * appears as soon as a download is running.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.getInstance().hasDownloading()) {
                showRedPoint(tabIdDownload);
            }
        }
    };

    private void registerDownloadReceiver() {
        if (MainTabsActivity.this != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_FINISH");
            filter.addAction("BROADCAST_START");
            registerReceiver(downloadReceiver, filter);
        }
    }

    private void unregisterDownloadReceiver() {
        if (MainTabsActivity.this != null) {
            unregisterReceiver(downloadReceiver);
        }

    }

    /**
     * Connectivity and locale changes go to NetStateReceiver, and the app's history and download
     * change actions go to StateReceiver; any exception is printed and swallowed, so onCreate goes
     * on even if registration fails.
     */
    private void registerStateReceivers() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            netStateReceiver = new NetStateReceiver();
            registerReceiver(netStateReceiver, intentFilter);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.beldafen.mobile.client.historychange");
            filter.addAction("com.beldafen.mobile.client.downloadchange");
            stateReceiver = new StateReceiver();
            registerReceiver(stateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are printed and swallowed, so calling this after the receivers are already gone,
     * as after the exit path in onKeyDown, does not crash.
     */
    private void unregisterStateReceivers() {
        try {
            unregisterReceiver(netStateReceiver);
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkUpdate() {
        UpdateManager updateMan = new UpdateManager(this);
        updateMan.checkUpdate(true);
    }


    @Override
    protected void onDestroy() {
        // instance is cleared before super.onDestroy, so getInstance stops returning this activity
        // while it is torn down.
        instance = null;
        super.onDestroy();
        unregisterStateReceivers();
    }

    // A second back press within two seconds exits the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key is consumed here; any other key goes to the superclass and its result
        // is returned.
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press: arm the flag, schedule a one-shot Timer task that clears it after 2000
            // ms, and show the exit toast.
            if (!exitArmed) {
                exitArmed = true;
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitArmed = false;
                    }
                }, 2000);
                Toast.makeText(this, R.string.exit_toast, Toast.LENGTH_SHORT).show();
            } else {
                // Second press inside the window: receivers are released and all downloads stopped
                // before the activity finishes, because killProcess ends the process and nothing
                // after it runs.
                unregisterStateReceivers();
                DownloadManager.getInstance().stopAllDownload();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public void onClick(View v) {
        CustomToolTabActivity.launch(this);
    }
}
