/*
 * Splash screen that sends AppsFlyer tracking, touches the XwalkLibDownloadManager singleton, and
 * then runs a StartupTask. The task's work step reads the guide preference and polls the push
 * service. It then schedules a handler message three seconds out and starts the catalog and
 * shortcut fetches and the startup statistics. When the message arrives, the handler opens either
 * the guide or the main tabs and finishes this screen.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.appsflyer.AppsFlyerLib;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.SimpleAsyncTask;
import com.beldafen.mobile.client.asyn.impl.CatalogTask;
import com.beldafen.mobile.client.asyn.impl.ShortcutTask;
import com.beldafen.mobile.client.download.XwalkLibDownloadManager;
import com.beldafen.mobile.client.push.BeldaFenPushService;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.uis.BaseActivity;

public class WelcomeActivity extends BaseActivity {
    /**
     * Created during activity construction, this handler is tied to the main looper. Navigation
     * therefore runs on the UI thread wherever sendEmptyMessageDelayed is called from.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // showGuide is set in runStartup before the message is scheduled.
            if (showGuide) {
                GuideActivity.launch(WelcomeActivity .this);
                finish();
            } else {
                MainTabsActivity.launch(WelcomeActivity.this);
                finish();
            }
        }
    };
    private boolean showGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        AppsFlyerLib.sendTracking(getApplicationContext());
        XwalkLibDownloadManager.getInstance();
        StartupTask startupTask = new StartupTask(this);
        startupTask.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Kills the whole process instead of only finishing. The pending delayed message therefore
        // never opens the next screen.
        Process.killProcess(Process.myPid());
    }

    class StartupTask extends SimpleAsyncTask {
        public StartupTask(Context con) {
            super(con);
        }

        @Override
        public void onPostExecute(Object result) {
            finishStartup((Void) result);
        }

        @Override
        public Object doInBackground() {
            return runStartup();
        }

        public void finishStartup(Void result) {

        }

        public Void runStartup() {
            showGuide = PreferencesManager.getInstance().isShowGuide();
            BeldaFenPushService.poll(WelcomeActivity.this);
            // The three-second wait counts from this call. The catalog, shortcut and statistics
            // calls below run during that wait.
            handler.sendEmptyMessageDelayed(1, 3000);
            //开始获取分类
            new CatalogTask(context).start();
            //获取快捷方式
            new ShortcutTask(context).start();
            //统计
            StatisticsTool.get().startUp(context);

            return null;
        }
    }
}
