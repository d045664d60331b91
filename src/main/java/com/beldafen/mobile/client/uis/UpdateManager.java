/*
 * Decides, from the update and rating settings held in StartUpBean, whether to offer an app update
 * or a rating prompt. When the settings are not loaded yet, it runs a StartUpTask and goes on only
 * if that task reports result code 1. The update dialog acts on the update code: 1 downloads, 2
 * forces the update, and 3 opens the Play Store app or else downloads. The rating prompt is
 * considered only on start-up and only when no update is pending.
 */
package com.beldafen.mobile.client.uis;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.impl.StartUpTask;
import com.beldafen.mobile.client.asyn.impl.UpdateVersionTask;
import com.beldafen.mobile.client.beans.RateBean;
import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.beans.UpdateBean;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.tools.Tools;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.widgets.CustomDialog;

/**
 * 负责升级相关的一些操作
 */
public class UpdateManager {
	/**
	 * A stored last rating day equal to this means no day has been recorded yet.
	 */
	public static final long RATE_TIME_INIT_STATE = 0;  //评价引导初始状态
	private Activity activity;  //上下文对象
	private UpdateBean updateBean; //升级信息
	private RateBean rateBean;  //五星评价的配置信息
	
	public UpdateManager(Activity activity) {
		this.activity = activity;
		updateBean = StartUpBean.getInstance().getUpdateBean();
		rateBean = StartUpBean.getInstance().getRateBean();
	}
	
	//检查app是否有新版本
	public void hasNewVersion(final INewVersion callback) {
		if (updateBean != null) {
			// Any code above zero counts as new, including the forced and store codes.
			callback.onFinish(updateBean.getUpdate() > 0);
		} else {
			StartUpTask startUpTask = new StartUpTask(activity);
			startUpTask.setCallBack(new StartUpTask.StartUpTaskCallBack() {
				@Override
				public void onFinish(int resultCode) {
					// Only code 1 is handled, so for any other code the caller's callback is never
					// called.
					switch (resultCode) {
					case 1:
						updateBean = StartUpBean.getInstance().getUpdateBean();
						callback.onFinish(updateBean != null && updateBean.getUpdate() > 0);
						break;
					}
				}
			});
			startUpTask.start();
		}
	}
	
	public interface INewVersion {
		public void onFinish(boolean isNew);
	}
	
	/*
	 * 初始化相关升级信息后获得该升级信息；配置升级信息score
	 */
	public void checkUpdate(final boolean onStartUp) {
		if (updateBean != null) {
			int update = updateBean.getUpdate();
			// Any non-zero code shows the update dialog, which skips the rating prompt for this
			// call.
			if (update != 0) {
				updateVersionDialog();
			} else {
				if(onStartUp)
					showRateDialog();
			}
		} else {
			StartUpTask startUpTask = new StartUpTask(activity);
			startUpTask.setCallBack(new StartUpTask.StartUpTaskCallBack() {
				@Override
				public void onFinish(int resultCode) {
					switch (resultCode) {
					case 1:
						updateBean = StartUpBean.getInstance().getUpdateBean();
						rateBean = StartUpBean.getInstance().getRateBean();
						// Runs the same decision again with the freshly loaded beans.
						checkUpdate(onStartUp);
						break;
					}
				}
			});
			startUpTask.start();
		}
	}

	
	public void updateVersionDialog() {
		// Reads the code before any null check, so callers need updateBean to be loaded already.
		int update = updateBean.getUpdate();
			if (update == 0)
				return;
			String title = FunApplication.get().getString(R.string.update_title);
			String msg = "";
			String confirm = "";
			String cancel = "";
			// Without a download URL no dialog appears at all, even for a forced update.
			if (updateBean != null && !TextUtils.isEmpty(updateBean.getUrl())) {
				if(!TextUtils.isEmpty(updateBean.getTitle())){
					title = updateBean.getTitle();
				}
				if(!TextUtils.isEmpty(updateBean.getMsg())){
					msg = updateBean.getMsg();
				}
				if(!TextUtils.isEmpty(updateBean.getConfirm())){
					confirm = updateBean.getConfirm();
				}
				if(!TextUtils.isEmpty(updateBean.getCancel())){
					cancel = updateBean.getCancel();
				}
				// Code 2 is the forced update: the dialog is made non-cancelable and its cancel
				// button exits the app.
				boolean cancelable = true;
				if (update == 2) {
					cancelable = false;
				}
			
				UITools.showCustomDialog(activity, title,
						msg, confirm, cancel, new CustomDialog() {
							@Override
							public void OnClick() {
								switch (update) {
								case 1:
									new UpdateVersionTask(activity, updateBean.getUrl(), false).execute();
									break;
								case 2:
									new UpdateVersionTask(activity, updateBean.getUrl(), true).execute();
									break;
								case 3: 
									// The intent targets the Play Store activity class directly,
									// so it is built only when Google Play is reported present.
									if(Tools.hasGooglePlay()){
										Intent browserIntent = new Intent(Intent.ACTION_VIEW,
												Uri.parse(Tools.GOOD_COMMENT_JUMP_URL));
										browserIntent.setClassName("com.android.vending",
												"com.android.vending.AssetBrowserActivity");
										browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(browserIntent);
									}else{
										new UpdateVersionTask(activity, updateBean.getUrl(), false).execute();
									}
									break;
								default:
									break;
								}
								
							}
						}, new CustomDialog() {
							@Override
							public void OnClick() {
								// Cancelling a forced update ends the process instead of letting
								// the user continue.
								if (update == 2) {
									exitApp();
								}
							}
						}, cancelable);
			}
	}	

	public static void exitApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public void showRateDialog(){
		if(rateBean != null){
			// 以天为单位 (86400000 毫秒 = 1 天)
			long now = System.currentTimeMillis() / 86400000L;
			long lastTime = PreferencesManager.getInstance().getLastRateTime();
			// The first call only seeds the day, so the prompt falls due one day later: with a
			// 7-day interval on day 20000, init is 19994, and on day 20001 the gap of 7 meets the
			// interval.
			if(RATE_TIME_INIT_STATE == lastTime){
				long current = System.currentTimeMillis() / 86400000L;
				long init = current - rateBean.getDay() + 1;
				PreferencesManager.getInstance().setLastRateTime(init);
			}else {
				// Requires the interval to have passed, no earlier rating recorded, and popup set
				// to 1.
				if(now - lastTime >= rateBean.getDay() && !PreferencesManager.getInstance().getHasRate() && rateBean.getPopup() == 1){
					String title = "";
					String msg = "";
					String confirm = "";
					String cancel = "";
					if(!TextUtils.isEmpty(rateBean.getTitle())){
						title = rateBean.getTitle();
					}
					if(!TextUtils.isEmpty(rateBean.getMsg())){
						msg = rateBean.getMsg();
					}
					if(!TextUtils.isEmpty(rateBean.getConfirm())){
						confirm = rateBean.getConfirm();
					}
					if(!TextUtils.isEmpty(rateBean.getCancel())){
						cancel = rateBean.getCancel();
					}
					UITools.showCustomDialog(activity, title,
							msg, confirm, cancel, new CustomDialog() {
								@Override
								public void OnClick() {
									Tools.openGooglePlay(activity);
									PreferencesManager.getInstance().setHasRate();
								}
							}, null , true);
					// Runs when the dialog is shown rather than when it is confirmed, so it
					// happens whether or not the user rates.
					PreferencesManager.getInstance().setLastRateTime();
				}
			}
		}
	}
}
