/*
 * Static toolbox shared across the app: debug logging, unit and date conversions, HTML and URL
 * text helpers, a connectivity check, dialogs, bitmap helpers, external folder lookup and a
 * blocking file download. Its public static fields hold device and app details filled by
 * getNumFromTel. Until that method has run once, those fields are empty strings.
 */
package com.privivel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.BuildConfig;
import com.privivel.DHotelApplication;
import com.privivel.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class Utils {
	private static final String TAG = "Utils";

	// 设备与应用信息，由 getNumFromTel() 填写，随每个请求发送
	public static String imei = "";
	public static String imsi = "";
	public static String uid = "";
	public static String channel = "";
	public static String network_type = "";
	public static String device = "";
	public static String manufacturer = "";
	public static String version_release = "";
	public static String operator = "";
	public static String screen = "";
	public static String mac = "";
	public static String packagename = "";
	public static String versionName = "";
	public static String cversion = "";
	public static String appname = "";
	public static String signature = "";
	public static String unpackid = "";

	public static boolean isDev() {
		// Logging is switched on only in debug builds.
		return BuildConfig.DEBUG;
	}

	public static void Log(String tag, String msg) {
		if (isDev()) {
			android.util.Log.d(tag == null ? TAG : tag, String.valueOf(msg));
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, int pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/** 秒级时间戳转为 yyyy-MM-dd HH:mm:ss */
	public static String getDate(int seconds) {
		// The 1000L promotes to long, since seconds*1000 in int overflows past about 24.8 days
		// after the epoch. The date is formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
	}

	/** 去掉 HTML 标签（及 script、style 的内容），实体转为文字 */
	public static String Html2Text(String html) {
		if (html == null) {
			return "";
		}
		// The first pattern drops script and style elements with their bodies, case-insensitively
		// and across lines, using a backreference so the closing tag matches the opening one. The
		// second pattern strips every remaining tag, and fromHtml then decodes entities such as
		// &amp; to &.
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1\\s*>", "")
				.replaceAll("<[^>]*>", "");
		return Html.fromHtml(text).toString().trim();
	}

	public static String Utf8URLencode(String text) {
		if (text == null) {
			return "";
		}
		try {
			// URLEncoder writes spaces as "+" rather than "%20".
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static boolean isNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 填写设备与应用信息；网络类型每次重新读取 */
	public static void getNumFromTel() {
		// The network type is refreshed on every call. Wi-Fi reports its type name, while a mobile
		// link reports its subtype name (for example "LTE"), falling back to the type name when
		// the subtype is empty.
		Context context = DHotelApplication.getContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			network_type = "";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI || TextUtils.isEmpty(info.getSubtypeName())) {
			network_type = info.getTypeName();
		} else {
			network_type = info.getSubtypeName();
		}
		// packagename is assigned last, so it acts as the done flag and the remaining fields are
		// read once per process.
		if (packagename.length() > 0) {
			return;
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			operator = nonNull(tm.getNetworkOperatorName());
			// Reading these ids needs phone-state permission. On a SecurityException, whichever of
			// the two was not yet read keeps its earlier value.
			try {
				imei = nonNull(tm.getDeviceId());
				imsi = nonNull(tm.getSubscriberId());
			} catch (SecurityException e) {
				Log(TAG, e.toString());
			}
		}
		// The application context is used to fetch WifiManager.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
		if (wifiInfo != null) {
			mac = nonNull(wifiInfo.getMacAddress());
		}
		uid = nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		device = nonNull(Build.MODEL);
		manufacturer = nonNull(Build.MANUFACTURER);
		version_release = nonNull(Build.VERSION.RELEASE);

		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			appname = String.valueOf(pm.getApplicationLabel(ai));
			// The CHANNEL_ID meta-data value may be stored as a number or a string; String.valueOf
			// turns either into text.
			if (ai.metaData != null && ai.metaData.get("CHANNEL_ID") != null) {
				channel = String.valueOf(ai.metaData.get("CHANNEL_ID"));
			}
			PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			versionName = nonNull(pi.versionName);
			cversion = String.valueOf(pi.versionCode);
			if (pi.signatures != null && pi.signatures.length > 0) {
				// Holds 32 hex characters from the MD5 of the first signing certificate, or "" if
				// hashing fails.
				signature = md5(pi.signatures[0].toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log(TAG, e.toString());
		}
		// 本次安装的标识，首次运行时生成
		unpackid = Myshared.getString("unpackid", "");
		if (unpackid.length() == 0) {
			unpackid = UUID.randomUUID().toString();
			Myshared.saveData("unpackid", unpackid);
		}
		packagename = pkg;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// Masking the byte to 0-255 with %02x gives exactly two hex digits per byte; for
				// example 0x0a prints as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 询问后拨打电话；号码为空时只提示 */
	public static void getActionCall(final Activity activity, final String phone, String name) {
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(activity, R.string.utils_nonum, Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.utils_call)
				.setMessage((TextUtils.isEmpty(name) ? "" : name + "：") + phone + "\n"
						+ activity.getString(R.string.utils_call_msg))
				.setPositiveButton(R.string.xml_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call at once and needs the CALL_PHONE permission,
						// so the dialog above serves as the confirmation.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						activity.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.xml_cancel, null)
				.show();
	}

	/**
	 * 显示 layout_alertdialog 对话框：消息与两个按钮，cancelText 为空时只有第一个按钮。
	 * 按钮只调用各自的监听器，不关闭对话框。
	 */
	public static AlertDialog createDefAlertDialog(Context context, String message, String okText,
			String cancelText, View.OnClickListener ok, View.OnClickListener cancel) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_alertdialog, null);
		((TextView) view.findViewById(R.id.text)).setText(message);
		Button okButton = (Button) view.findViewById(R.id.button_yes);
		okButton.setText(okText);
		okButton.setOnClickListener(ok);
		Button cancelButton = (Button) view.findViewById(R.id.button_no);
		// With no cancel text the second button is removed from the layout, and the cancel
		// listener is never attached.
		if (TextUtils.isEmpty(cancelText)) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(cancel);
		}
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The custom view goes into the window only after show, because showing installs the
		// AlertDialog's own layout and would replace anything set earlier.
		dialog.show();
		dialog.getWindow().setContentView(view);
		return dialog;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect. The bitmap is only recycled
		// after compress, because a recycled bitmap can no longer be read.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// Each axis is scaled separately, so the aspect ratio changes unless the targets are
		// proportional: 200×100 scaled to 100×100 uses factors 0.5 and 1.0.
		matrix.postScale((float) (newWidth / width), (float) (newHeight / height));
		return Bitmap.createBitmap(bgimage, 0, 0, width, height, matrix, true);
	}

	/**
	 * 外部存储上应用的文件夹（以 "/" 结尾）；没有外部存储时提示 utils_nosd 并返回 ""。
	 */
	public static String mkDir(final Context context, String folder) {
		// getExternalFilesDir returns null when shared storage is unavailable, and the folder is
		// created when missing.
		File dir = context.getExternalFilesDir(folder);
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
			// The toast is posted to the main looper, so worker threads can call this method.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, R.string.utils_nosd, Toast.LENGTH_SHORT).show();
				}
			});
			return "";
		}
		return dir.getAbsolutePath() + "/";
	}

	/** 下载 url 到 file，返回文件路径，失败时返回 "" */
	public static String loadImageFromUrl(String url, String file) {
		// Blocks on network and disk, so it must run off the main thread. A non-200 status returns
		// "" without creating the file.
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (Exception e) {
			Log(TAG, e.toString());
			// A partly written file is deleted so a truncated image is never left at that path.
			new File(file).delete();
			return "";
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
	}
}
