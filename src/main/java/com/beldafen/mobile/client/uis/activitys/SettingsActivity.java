/*
 * Shows the app's settings as four on/off rows plus a version row. On each resume the rows'
 * selected state is read back from PreferencesManager. A tap flips both the stored preference and
 * the row's view, using the view's current selected state as the old value. Two toggles also act
 * at once: the download-network row stops or resumes all downloads on a non-Wi-Fi network, and the
 * push row starts or stops push polling. The version row only becomes tappable after UpdateManager
 * reports a newer version.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.push.BeldaFenPushService;
import com.beldafen.mobile.client.tools.NetWorkTypeUtils;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.Tools;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.UpdateManager;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in findViews, which onCreate runs before the first onResume, so refreshSwitches can
	 * always use it.
	 */
	private UpdateManager updateManager;
	
	private BackActionBar titleBar;
	private RelativeLayout netRemindLayout;
	private RelativeLayout downloadRemindLayout;
	private RelativeLayout versionUpdateLayout;
	private RelativeLayout pushLayout;
	private RelativeLayout shortcutLayout;

	private View netRemindView;
	private View downloadRemindView;
	private TextView versionUpdateText;
	private View pushView;
	private View shortcutView;

	public static void launch(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		findViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the preferences in onResume rather than onCreate keeps the rows in step with
		// values changed while this screen was in the background.
		refreshSwitches();
		StatisticsTool.get().access(this, "settings");
	}

	private void findViews() {
		titleBar = (BackActionBar) findViewById(R.id.settings_title);
		
		netRemindLayout = (RelativeLayout) findViewById(R.id.settings_net_remind_layout);
		downloadRemindLayout = (RelativeLayout) findViewById(R.id.settings_download_net_remind_layout);
		versionUpdateLayout = (RelativeLayout) findViewById(R.id.settings_version_update_layout);
		pushLayout = (RelativeLayout) findViewById(R.id.settings_push_layout);
		shortcutLayout = (RelativeLayout) findViewById(R.id.settings_shortcut_layout);

		netRemindView = findViewById(R.id.settings_net_remind);
		downloadRemindView = findViewById(R.id.settings_download_net_remind);
		pushView = findViewById(R.id.settings_push);
		shortcutView = findViewById(R.id.settings_shortcut);
		versionUpdateText = (TextView)findViewById(R.id.settings_version_update);

		titleBar.setTitle(R.string.settings_title);
		
		updateManager = new UpdateManager(this);
	}

	private void setListeners() {
		// 网络提醒 开关
		netRemindLayout.setOnClickListener(this);
		// 允许WiFi下载 开关
		downloadRemindLayout.setOnClickListener(this);
		// 推送开关
		pushLayout.setOnClickListener(this);
		// 自动创建快捷方式开关
		shortcutLayout.setOnClickListener(this);
	}

	private void refreshSwitches() {
		boolean netFlag = PreferencesManager.getInstance().isNetRemind();
		boolean pushFlag = PreferencesManager.getInstance().isPush();
		boolean downloadFlag = PreferencesManager.getInstance().isNetDownloadRemind();
		boolean shortcutFlag = PreferencesManager.getInstance().isAutoCreateShortcut();

		netRemindView.setSelected(netFlag);
		pushView.setSelected(pushFlag);
		downloadRemindView.setSelected(downloadFlag);
		shortcutView.setSelected(shortcutFlag);
		
		
		// The result arrives through a callback, and only then are the row's label and click
		// listener set.
		updateManager.hasNewVersion(new UpdateManager.INewVersion() {
			
			@Override
			public void onFinish(boolean hasNewVersion) {
				if(hasNewVersion) {
					versionUpdateText.setText(R.string.settings_check_new_version);
					// 有新版本时才可点击检查更新
					versionUpdateLayout.setOnClickListener(SettingsActivity.this);
				} else {
					versionUpdateText.setText(R.string.settings_uncheck_new_version);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_net_remind_layout:
			// The view's selected flag stands in for the stored value. Both are written together
			// so they stay in step.
			if(netRemindView.isSelected()){
				PreferencesManager.getInstance().setNetRemind(false);
				netRemindView.setSelected(false);
			}else{
				PreferencesManager.getInstance().setNetRemind(true);
				netRemindView.setSelected(true);
			}
			break;
		case R.id.settings_download_net_remind_layout:
			if(downloadRemindView.isSelected()){
				//关闭下载提醒并在非wifi环境下停止下载
				PreferencesManager.getInstance().setNetDownloadRemind(false);
				downloadRemindView.setSelected(false);
				
				// Downloads are only touched when a network is available and it is not Wi-Fi. On
				// Wi-Fi or offline, turning the switch off only saves the preference.
				if(NetWorkTypeUtils.isNetAvailable() && !NetWorkTypeUtils.isWifi()){
					DownloadManager.getInstance().stopAllDownload();
				}
				
			}else{
				PreferencesManager.getInstance().setNetDownloadRemind(true);
				downloadRemindView.setSelected(true);
				
				//开启下载提醒并在非wifi环境下恢复下载
				if(NetWorkTypeUtils.isNetAvailable() && !NetWorkTypeUtils.isWifi()){
					// Mirrors the off branch: downloads resume only when an available network is
					// not Wi-Fi.
					DownloadManager.getInstance().resumeAllDownload();
				}
				
			}
			break;
		case R.id.settings_version_update_layout:
			// With no network a toast is shown instead of running the update check.
			if(Tools.hasNet()) {
				updateManager.checkUpdate(false);
			} else {
				UITools.showToast(this, R.string.toast_net_error);
			}
			break;
		case R.id.settings_push_layout:
			if (pushView.isSelected()) {
				PreferencesManager.getInstance().setPush(false);
				pushView.setSelected(false);
				// The stored flag is saved first, then polling is stopped here or started in the
				// branch below, so the preference and the push service change together.
				BeldaFenPushService.unPoll(this);
			} else {
				PreferencesManager.getInstance().setPush(true);
				pushView.setSelected(true);
				BeldaFenPushService.poll(this);
			}
			break;
		case R.id.settings_shortcut_layout:
			if(shortcutView.isSelected()){
				PreferencesManager.getInstance().setAutoCreateShortcut(false);
				shortcutView.setSelected(false);
			}else{
				PreferencesManager.getInstance().setAutoCreateShortcut(true);
				shortcutView.setSelected(true);
			}
			break;
		default:
			break;
		}
	}

}
