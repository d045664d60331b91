/*
 * Downloads an updated APK with a horizontal progress dialog. The file goes to external storage,
 * or to an app-private directory when none is mounted. It is offered for install only if its
 * signatures match the installed app's. The base class calls onPreExecute on the caller's thread
 * and doInBackground on a worker, and posts progress and the result to the main thread. Those
 * reach the dialog through Handler messages 0, 1 and 2. mEndPosition, mLength and mProgressNumber
 * are shared by the first download and retryDownload, which resumes from mEndPosition.
 */
package com.beldafen.mobile.client.asyn.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.UpdateBaseAsyncTask;
import com.beldafen.mobile.client.tools.TextUtil;
import com.beldafen.mobile.client.uis.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateVersionTask extends UpdateBaseAsyncTask<Integer, Void>
{
	static final public int INSTALL_APP_REQUEST_CODE = 0;

	// 安装包名字
	private String apkFileName = "BeldaFen.apk";
	private String downloadDir;

	/**
	 * Percent complete, 0 to 100. The worker writes it; onProgressUpdate and the handler read it.
	 */
	public int mProgressNumber;

	/**
	 * mStartPosition is never changed here, so each fresh download counts from 0.
	 */
	public int mStartPosition = 0;
	/**
	 * mEndPosition counts bytes written and is the resume point for retryDownload. mLength is the
	 * server's content length, or -1 when none is sent.
	 */
	public int mEndPosition = 0;
	public int mLength = 0;

	private Activity activity;
	private String downloadUrl;
	private ProgressDialog progressDialog;
	private boolean forceUpdate = false;

	/**
	 * Reset in onPreExecute; retryDownload stops once it exceeds 3.
	 */
	private int retryCount = 0;

	public UpdateVersionTask(Activity activity, String downloadUrl,
			boolean forceUpdate)
	{
		this.activity = activity;
		this.downloadUrl = downloadUrl;
		this.forceUpdate = forceUpdate;
	}

	@Override
	public void onPreExecute()
	{
		super.onPreExecute();

		retryCount = 0;

		// 创建提示框
		progressDialog = new ProgressDialog(activity);
		// Back presses and outside touches cannot close the dialog. Only the exit button can, and
		// it goes through message 2, which cancels the task and, for a forced update, exits the
		// app.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setTitle(R.string.update_title);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog
				.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		// A max of 100 lets mProgressNumber go straight to setProgress.
		progressDialog.setMax(100);
		progressDialog.setMessage(TextUtil
				.getString(R.string.update_download));
		progressDialog.setButton(
				activity.getString(R.string.udpate_version_exit),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						handler.sendEmptyMessage(2);
						dialog.cancel();
					}
				});
		progressDialog.show();

	}

	@Override
	public Void doInBackground()
	{
		// 外部设备不可用
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED))
		{

			// With no mounted external storage, the APK goes into the app's private update
			// directory, opened with MODE_WORLD_READABLE.
			downloadDir = FunApplication.get()
					.getDir("update", Context.MODE_WORLD_READABLE).getPath();
		}
		else
		// 外部设备可用
		{
			downloadDir = Environment.getExternalStorageDirectory().getPath();
		}

		try
		{

			// 下载路径
			URL url = new URL(downloadUrl);
			// 打开连接
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setAllowUserInteraction(true);
			// 获得文件的长度
			mLength = urlConn.getContentLength();
			// 获得输入流
			InputStream is = urlConn.getInputStream();

			// 创建文件
			File file = new File(downloadDir + "/" + apkFileName);

			// 如果文件存在，则删除
			if (file.exists() && file.isFile())
			{
				// Deleting first makes a fresh download start from an empty file; retryDownload
				// instead reopens the file and seeks.
				file.delete();
			}
			// 创建写入文件
			FileOutputStream fos = new FileOutputStream(file);
			// 读取缓冲区
			byte[] buf = new byte[10240];
			int ch = 0;
			// 已读取的大小
			mEndPosition = mStartPosition;
			while (true)
			{
				// Progress is published before every read; onProgressUpdate drops values that did
				// not rise.
				publishProgress(mProgressNumber);
				if ((ch = is.read(buf)) != -1)
				{
					fos.write(buf, 0, ch);
					mEndPosition += ch;
					// Float math keeps mEndPosition*100 from overflowing an int. For example,
					// 500,000 of 2,000,000 bytes gives (int)25.0 = 25. With mLength -1 the value
					// is negative, so the bar does not move until the end.
					mProgressNumber = (int) (mEndPosition * 100.0f / mLength);
					// Reaching exactly mLength sets 100, which onPostExecute treats as a complete
					// download.
					if (mEndPosition == mLength)
					{
						mProgressNumber = 100;
						publishProgress(mProgressNumber);
						break;
					}
				}
				else
				{
					// 无长度时读完即下载完毕
					if (mLength < 0)
						mProgressNumber = 100;
					// At end of stream with no length, the download counts as done. With a known
					// length not reached, progress stays below 100 and no install follows.
					publishProgress(mProgressNumber);
					break;
				}
			}

			is.close();
			fos.close();
			urlConn.disconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure in connecting, reading or writing goes to the resumable path, which
			// continues from mEndPosition.
			retryDownload();
		}

		return null;
	}

	/**
	 * Highest percent already sent to the dialog; starts at 0.
	 */
	private int lastReportedProgress;

	// 设置进度条
	@Override
	public void onProgressUpdate(Integer... values)
	{
		// Only rising values post message 0, so the per-buffer publishes cause at most about 100
		// bar updates. The values argument is not read; the shared mProgressNumber is used
		// instead.
		if (mProgressNumber > lastReportedProgress)
		{
			lastReportedProgress = mProgressNumber;
			handler.sendEmptyMessage(0);
		}

		super.onProgressUpdate(values);
	}

	@Override
	public void onPostExecute(Void result)
	{
		// super sets isCancel, so any later publishProgress is dropped.
		super.onPostExecute(result);
		// 如果下载完毕
		if (mProgressNumber == 100)
		{

			// chmod 644 makes the APK world-readable before the install intent passes its file Uri
			// to another app.
			String[] command = { "chmod", "644", downloadDir + "/" + apkFileName };
			ProcessBuilder builder = new ProcessBuilder(command);
			try
			{
				builder.start();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// Message 1 dismisses the dialog and starts the install on the handler's thread.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs the task. Progress updates, completion and the exit button all route through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:

				progressDialog.setProgress(mProgressNumber);
				break;
			case 1:

				progressDialog.dismiss();
				// 安装
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String type = "application/vnd.android.package-archive";
				File file = new File(downloadDir + "/" + apkFileName);
				// A package whose signatures differ from the installed app's is deleted and never
				// offered for install.
				if (!hasSameSignature(file))
				{
					file.delete();
					break;
				}
				it.setDataAndType(Uri.fromFile(file), type);
				activity.startActivity(it);

				break;
			// Message 2 comes only from the dialog's exit button.
			case 2:
				cancel();
				if (forceUpdate)
				{
					UpdateManager.exitApp();
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Compares the downloaded archive's signature set with the installed package's, ignoring
	 * order. Missing package info, missing signatures or any exception yields false, so the
	 * install is skipped.
	 */
	private boolean hasSameSignature(File file)
	{
		try
		{
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null)
			{
				return false;
			}
			return new HashSet<Object>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Object>(Arrays.asList(installed.signatures)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Resumes a failed download. It requests the bytes from mEndPosition to mLength and writes
	 * them at that offset in the existing file. Each failure sleeps 200 ms and calls this method
	 * again, so the call depth equals the number of attempts.
	 */
	private void retryDownload()
	{

		if (!isCancelled())
		{

			retryCount++;

			// retryCount reaches 4 on the fourth call, so at most three retries follow the first
			// download.
			if (retryCount > 3)
				return;

			// 外部设备不可用
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{

				downloadDir = FunApplication.get()
						.getDir("update", Context.MODE_WORLD_READABLE).getPath();
			}
			else
			// 外部设备可用
			{
				downloadDir = Environment.getExternalStorageDirectory()
						.getPath();
			}

			try
			{

				// 下载路径
				URL url = new URL(downloadUrl);

				// 打开连接
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setAllowUserInteraction(true);
				// For example, after 800,000 of 2,000,000 bytes the header is
				// bytes=800000-2000000.
				urlConn.setRequestProperty("Range", "bytes=" + mEndPosition
						+ "-" + mLength);

				urlConn.getInputStream();

				// 创建文件
				File file = new File(downloadDir + "/" + apkFileName);

				// 获得输入流
				InputStream is = urlConn.getInputStream();

				RandomAccessFile fos = new RandomAccessFile(file, "rw");
				// Seeking to mEndPosition keeps the bytes already written and appends the rest.
				fos.seek(mEndPosition);

				// 读取缓冲区
				byte[] buf = new byte[10240];
				int ch = 0;

				while (true)
				{
					publishProgress(mProgressNumber);
					if ((ch = is.read(buf)) != -1)
					{
						fos.write(buf, 0, ch);
						mEndPosition += ch;
						mProgressNumber = (int) (mEndPosition * 100.0f / mLength);
						if (mEndPosition == mLength)
						{
							mProgressNumber = 100;
							publishProgress(mProgressNumber);
							break;
						}
					}
					else
					{
						// 无长度时读完即下载完毕
						if (mLength < 0)
							mProgressNumber = 100;
						publishProgress(mProgressNumber);
						break;
					}
				}

				is.close();
				fos.close();
				urlConn.disconnect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					// A short pause before the next attempt. The recursion ends when retryCount
					// exceeds 3 or the task is cancelled.
					Thread.sleep(200);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				retryDownload();
			}

		}
	}
}
