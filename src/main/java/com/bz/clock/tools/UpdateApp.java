/*
 * Offers an app update in a dialog. When the user confirms, it downloads the package on a
 * background thread into external storage, shows progress in a horizontal dialog, and then opens
 * the file with the system package viewer. update offers a Cancel button; mustupdate first shows
 * the message as a toast and offers no Cancel button. pBar is created in the confirm handler, and
 * getFile and the download both read it, so it has to be set before they run.
 */
package com.bz.clock.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateApp {

	private String loadurl = "http://r.example/alarm.apk";

	private Context context;

	public UpdateApp(Context context) {
		this.context = context;
	}

	/**
	 * Shared by the UI thread and the download thread: the download thread updates its progress
	 * and closes it.
	 */
	public ProgressDialog pBar;

	public void update(String message, Activity activity) {
		try {
			Dialog dialog = new AlertDialog.Builder(activity).setTitle("系统更新").setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pBar = new ProgressDialog(context); // 定义下载进度条
							pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pBar.setTitle("正在下载");
							pBar.setMessage("请稍候...");
							pBar.setProgress(100);
							getFile();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}

					}).create();
			dialog.show();
		} catch (Exception e) {

		}

	}

	public void mustupdate(String message, Activity activty) {
		// 要求点击强行更新
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		try {
			Dialog dialog = new AlertDialog.Builder(activty).setTitle("重要更新").setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pBar = new ProgressDialog(context); // 定义下载进度条
							pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pBar.setTitle("正在下载");
							pBar.setMessage("请稍候...");
							pBar.setProgress(100);
							getFile();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.cancel();
						}
					}).create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/***
	 * 下载apk
	 */
	private void getFile() {
		try {
			pBar.show();
			try {
				Runnable r = new Runnable() {
					public void run() {
						try {
							getDataSource();
						} catch (Exception e) {
							// A failed download closes the progress bar instead of leaving it open.
							e.printStackTrace();
							pBar.cancel();
						}
					}
				};
				new Thread(r).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Bytes received so far, reset for each download. It is a double so that downsize / size is a
	 * fractional division rather than an integer one.
	 */
	private double downsize;

	/***
	 * 下载更新
	 * 
	 * @throws Exception
	 */
	private void getDataSource() throws Exception {
		// Only http and https URLs are downloaded; for any other URL the method returns without
		// downloading anything.
		if (URLUtil.isNetworkUrl(loadurl)) {
			URL myURL = new URL(loadurl);
			URLConnection conn = myURL.openConnection();
			downsize = 0;

			conn.connect();
			// 下载文件大小
			int size = Integer.parseInt(conn.getHeaderField("Content-Length"));
			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			File myTempFile = new File(Environment.getExternalStorageDirectory() + "/" + "alarm.apk");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(myTempFile);

				byte[] buf = new byte[128];
				do {
					int numread = is.read(buf);
					// read returns -1 at the end of the stream, so Math.max keeps the count from
					// dropping. The first non-positive read hands the file to openFile and leaves
					// the loop, after which finally closes both streams.
					downsize += Math.max(numread, 0);
					pBar.setProgress((int) (downsize / size * 100));
					if (numread <= 0) {

						openFile(myTempFile);
						break;
					}

					fos.write(buf, 0, numread);
				} while (true);
			} finally {
				is.close();
				if (fos != null) {
					fos.close();
				}
			}
		}
	}

	private void openFile(File f) {
		pBar.cancel();
		Intent intent = new Intent();
		// NEW_TASK is needed because the activity is started from the stored Context, which need
		// not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		Uri uri = Uri.fromFile(f);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
}
