/*
 * Provides the static helpers the download module uses for paths, ids, download permission checks
 * and storage sizes. The root folder is the writable external card if there is one, otherwise the
 * writable internal card, otherwise null. A null root disables downloads. canDownload with a
 * context talks to the user through toasts or a mobile-data dialog whose buttons add the task
 * directly. The overload without a context gives the same network and card answer silently for
 * resumeAllDownload. Size helpers read StatFs each time and return kilobytes, a percentage or
 * formatted text.
 */
package com.beldafen.mobile.client.download;

import android.app.Activity;
import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.Toast;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.tools.LocalVideoUtils;
import com.beldafen.mobile.client.tools.MD5;
import com.beldafen.mobile.client.tools.NetWorkTypeUtils;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.widgets.CustomDialog;
import com.qualator.global.duplayerloader.utils.DownloadLog;

import java.io.File;

public class DownloadTools {

	
	public static String downloadDir = "/beldafen/download";
	public static String gamesDir = "/beldafen/games";
	
	
	/** 下载保存绝对路径 */
	public static String downloadAbsPath = (getSDcardRootPath() != null) ? getSDcardRootPath() + downloadDir : null;

	/**
	 * Both absolute paths are computed once when the class loads; a card inserted later does not
	 * change them.
	 */
	public static String gamesAbsPath = (getSDcardRootPath() != null) ? getSDcardRootPath() + gamesDir : null;

	/**
	 * 获取下载文件在sdcard中的目录路径
	 * 
	 * @param key
	 *            文件名
	 * @return 完整的路径
	 */
	public static String getDownloadPath(String key) {

		String suffix = ".zip";
		

		return downloadAbsPath + "/" + key + suffix;
	}

	/**
	 * 根据URL获取任务ID
	 * 
	 * @param url
	 *            下载的url
	 * @return ID
	 */
	public static String getTaskIdByUrl(String url) {
		
		// The id depends only on the URL, which is why the manager can look up a task from its URL
		// alone.
		return MD5.toMd5(url);
	}

	/**
	 * 返回当前网络是否可以下载
	 *
	 * @return
	 */
	public static boolean canDownload() {
		// 判断是否有网络
		if (!NetWorkTypeUtils.isNetAvailable()) {
			return false;
		}
		// 判断当前网络模式是否支持下载
		if (!NetWorkTypeUtils.isWifi() && !PreferencesManager.getInstance().isNetDownloadRemind()) {
			return false;
		}
		// 判断是否存在SDcard
		if (downloadAbsPath == null) {
			return false;
		}
		// 剩余空间不足时同样允许下载
		return getSDAvailableSizeLong() < 1048576L ? true : true;
	}

	public static boolean canDownload(final Context context, final String key, final H5GameBean gameBean) {
		// 判断是否有网络
		if (!NetWorkTypeUtils.isNetAvailable()) {
			Toast.makeText(context, R.string.download_toast_net_not_available, Toast.LENGTH_SHORT).show();
			return false;
		}
		// 判断当前网络模式移动网络，并且不可接受移动网络的提示
		if (!NetWorkTypeUtils.isWifi() && !PreferencesManager.getInstance().isNetDownloadRemind()) {// 非Wifi环境，并且不可接受移动网络的提示
			// With a non-Activity context no dialog is shown, and the request simply ends with
			// false.
			if (context instanceof Activity) {// 显示提示对话框
				UITools.showCustomDialog((Activity) context, R.string.download_3g_dialog_title, R.string.download_3g_dialog_msg,
						R.string.download_3g_dialog_ok, R.string.download_3g_dialog_add, R.string.download_3g_dialog_cancel,
						new CustomDialog() {
							@Override
							public void OnClick() {// 点击直接下载
								if (canDownloadBySD(context)) {
									// The first button downloads right away. The second adds the
									// task in the waiting state, so it starts after a later
									// resumeAllDownload.
									DownloadManager.getInstance().addDownloadTask(context, key, gameBean, false);
								}
							}
						}, new CustomDialog() {
							@Override
							public void OnClick() {// 点击加入
								if (canDownloadBySD(context)) {
									DownloadManager.getInstance().addDownloadTask(context, key, gameBean, true);
								}
							}
						}, null, false);
			}
			// False is returned even when the dialog is shown, because any add happens later from
			// a button.
			return false;
		}
		return canDownloadBySD(context);
	}

	/**
	 * 返回SDcard是否可以下载
	 *
	 * @return
	 */
	public static boolean canDownloadBySD(Context context) {
		// 判断是否存在SDcard
		if (downloadAbsPath == null) {
			Toast.makeText(context, R.string.toast_sdcard_no, Toast.LENGTH_SHORT).show();
			return false;
		} else if (getSDAvailableSizeLong() < 102400L) {// 剩余空间不足提示
			Toast.makeText(context, R.string.download_toast_sdcard_remains_low, Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * 返回sdcard = 根目录
	 * @return
	 */
	public static String getSDcardRootPath() {
		File sdcard = LocalVideoUtils.getSdcardDir();
		File sdcardExternal = LocalVideoUtils.getExternalSdcard();

		String filePath = null;
		// The external card is preferred only when it exists and can be written; otherwise the
		// internal card is tried.
		if (sdcardExternal != null && sdcardExternal.canWrite()) {
			filePath = sdcardExternal.getPath();
			DownloadLog.log("下载根目录：外置sd卡目录：" + filePath);
		} else if (sdcard != null && sdcard.canWrite()) {
			filePath = sdcard.getPath();
			DownloadLog.log("下载根目录：内置sd卡目录：" + filePath);
		} else {
			DownloadLog.log("下载根目录：sd卡不可用");
		}
		return filePath;
	}

	/**
	 * 获取SDCARD总大小
	 *
	 * @param context
	 * @return
	 */
	public static String getSDTotalSize(Context context) {
		String sdcard = getSDcardRootPath();
		if (sdcard == null) {
			return null;
		}
		StatFs stat = new StatFs(sdcard);
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		return Formatter.formatFileSize(context, blockCount * blockSize);
	}

	/**
	 * 获取SDCARD总大小/KByte
	 *
	 * @return
	 */
	public static long getSDTotalSizeLong() {
		String sdcard = getSDcardRootPath();
		if (sdcard == null) {
			return 0;
		}
		StatFs stat = new StatFs(sdcard);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getBlockCount();
		return availableBlocks * blockSize / 1024;
	}

	/**
	 * 获取sdcard的可用空间字符串
	 *
	 * @return
	 */
	public static String getSDAvailableSize(Context context) {
		String sdcard = getSDcardRootPath();
		if (sdcard == null) {
			return null;
		}
		StatFs stat = new StatFs(sdcard);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return Formatter.formatFileSize(context, availableBlocks * blockSize);
	}

	/**
	 * 获取sdcard的可用空间/KByte
	 *
	 * @return
	 */
	public static long getSDAvailableSizeLong() {
		String sdcard = getSDcardRootPath();
		if (sdcard == null) {
			return 0;
		}
		StatFs stat = new StatFs(sdcard);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// The result is in kilobytes. For example, 1000 free blocks of 4096 bytes give 4000.
		return availableBlocks * blockSize / 1024;
	}

	/**
	 * 获取SDCARD剩余存储空间的百分比
	 *
	 * @return
	 */
	public static int getSDAvailableRate() {
		String sdcard = getSDcardRootPath();
		if (sdcard == null) {
			return 0;
		}
		StatFs stat = new StatFs(sdcard);
		int blockCount = stat.getBlockCount();
		int availableBlocks = stat.getAvailableBlocks();
		// The result is an integer percentage rounded down. For example, 250 free out of 1000
		// blocks gives 25. An empty filesystem gives 0.
		return blockCount == 0 ? 0 : availableBlocks * 100 / blockCount;
	}

	/**
	 * 返回文件大小格式化字符串
	 *
	 * @param fileByteSize
	 *            文件大小/Byte
	 * @return
	 */
	public static String formatFileSize(Context context, long fileByteSize) {
		try {
			return Formatter.formatFileSize(context, fileByteSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If formatting throws, the fallback shows whole megabytes rounded down. For example,
		// 5,500,000 bytes gives "5MB".
		return fileByteSize / (1024 * 1024) + "MB";
	}

}
