/*
 * Streams one HTTP GET into folder/packagename.apk on its own thread, keeping a DownloadDatabase
 * row and posting progress messages to the handler as bytes arrive. On success the row is marked
 * completed and a msg_download_complete message carries the file path. When install is set, the
 * package installer is also opened on the file. On any failure the partial file and its row are
 * removed and msg_download_finish is sent instead. setAgent and setContext only take effect if
 * called before start, since run reads those fields at its beginning.
 */
package com.privivel.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privivel.DHotelService;
import com.privivel.db.DownloadDatabase;
import com.privivel.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 url 到 folder，通过 handler 报告进度（DHotelService.msg_download_*），
 * 记录到 DownloadDatabase，install 时交给安装程序。
 */
public class HttpDownloadThread extends Thread {
	private static final String TAG = "HttpDownloadThread";

	private Context context;
	private String url;
	private String folder;
	private String packagename;
	private String appname;
	private String icon;
	private Handler handler;
	private boolean install;
	private String agent;

	public HttpDownloadThread(Context context, String url, String folder, String packagename, String appname,
			String icon, Handler handler, boolean install) {
		this.context = context;
		this.url = url;
		this.folder = folder;
		this.packagename = packagename;
		this.appname = appname;
		this.icon = icon;
		this.handler = handler;
		this.install = install;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// The application context is kept for the database and for starting the installer later,
		// which needs FLAG_ACTIVITY_NEW_TASK because it is not an activity.
		Context appContext = context.getApplicationContext();
		DownloadDatabase db = new DownloadDatabase(appContext);
		File file = new File(folder, packagename + ".apk");
		String filepath = file.getAbsolutePath();
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		int completed = 0;
		int total = 0;
		boolean done = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (agent != null && agent.length() > 0) {
				conn.setRequestProperty("User-Agent", agent);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the server sends no length. The megabyte-based
			// progress below handles that case, and so does the replacement of total after the
			// loop.
			total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			// Any older row for this package is dropped, then a fresh row showing 0 bytes done is
			// written before reading begins.
			db.deleteDownload(packagename);
			db.setPaused(packagename, appname, icon, url, 0, total, filepath);
			byte[] buffer = new byte[8192];
			int n;
			// Starting at -1 makes the first chunk post an update even when it rounds to 0
			// percent.
			int lastPercent = -1;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				completed += n;
				// The long multiply keeps completed*100 from overflowing int. Example: total
				// 2,000,000 and completed 30,000 give 1, so one update goes out, and with a known
				// length at most about 101 updates are sent. With an unknown length the value
				// counts whole MiB instead, so an update goes out once per 1,048,576 bytes.
				int percent = total > 0 ? (int) (completed * 100L / total) : completed / (1024 * 1024);
				if (percent != lastPercent) {
					lastPercent = percent;
					db.setPaused(packagename, appname, icon, url, completed, total, filepath);
					sendProgress(completed, total);
				}
			}
			// Closing inside the try makes a failing final write count as a failed download.
			// Nulling the stream keeps the finally block from closing it a second time.
			out.close();
			out = null;
			if (total <= 0) {
				// Without a Content-Length, the number of bytes actually read becomes the total
				// stored in the completed row.
				total = completed;
			}
			done = true;
		} catch (Exception e) {
			Utils.Log(TAG, e.toString());
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		// done is only set after the whole body was written, so any exception, non-200 status or
		// timeout ends here.
		if (!done) {
			file.delete();
			db.deleteDownload(packagename);
			db.close();
			handler.sendEmptyMessage(DHotelService.msg_download_finish);
			return;
		}
		db.setCompleted(packagename, appname, icon, url, total, filepath);
		db.close();
		Message msg = handler.obtainMessage(DHotelService.msg_download_complete);
		Bundle data = new Bundle();
		data.putString("filepath", filepath);
		msg.setData(data);
		handler.sendMessage(msg);

		if (install) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A file URI with the APK MIME type hands the downloaded file to whatever app handles
			// package installs.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}
	}

	/**
	 * The message data carries completed and total byte counts; total may be -1 when the length is
	 * unknown.
	 */
	private void sendProgress(int completed, int total) {
		Message msg = handler.obtainMessage(DHotelService.msg_download_progress);
		Bundle data = new Bundle();
		data.putInt("completed", completed);
		data.putInt("total", total);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
