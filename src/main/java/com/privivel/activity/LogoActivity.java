/*
 * Splash screen that loads startup configuration from the server, saves it to the "DHotelService"
 * preferences, may offer an app update, then loads the province list and opens MainActivity.
 * initView sends the "init" request through the inherited getData, and replies come back to
 * parseJson keyed by request name. That reply either posts SHOW_UPDATE to mHandler, uses the area
 * JSON cached on an earlier launch, or sends a "getProvince" request. Failures reach mHandler as
 * FAIL or GetAreaListError and are retried quietly before a retry dialog is shown. Both failure
 * paths share the requestTime counter.
 */
package com.privivel.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.net.DHotelRestClient;
import com.privivel.net.HttpDownloadThread;
import com.privivel.util.LocationGetter;
import com.privivel.util.LocationInfo;
import com.privivel.util.Myshared;
import com.privivel.util.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity {
	/**
	 * Message code for the update prompt; parseJson fills its Bundle with "memo", "updateurl" and
	 * "forceupdate".
	 */
	public static final int SHOW_UPDATE = 3;
	/**
	 * Passed as the last getData argument for "getProvince" requests, so province-list failures
	 * are handled apart from FAIL.
	 */
	private static final int GetAreaListError = 18;
	private String TAG;
	private SharedPreferences mPreferences = null;
	/**
	 * Shared by both failure paths: failures one to four each bump it and re-send the request, and
	 * the fifth sees 4, resets it to 0 and shows the retry dialog.
	 */
	private int requestTime = 0;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case SHOW_UPDATE:
				// Drops any queued duplicate of this message, so only one dialog comes from it.
				removeMessages(SHOW_UPDATE);
				Bundle mbundle = msg.getData();
				String memo = mbundle.getString("memo");
				String updateurl = mbundle.getString("updateurl");
				boolean forceupdate = mbundle.getBoolean("forceupdate", false);
				// A forced update passes an empty second-button label, which also makes the
				// dismiss listener in showWarnDialog finish this screen instead of opening
				// MainActivity.
				if (forceupdate) {
					showWarnDialog(updateurl, memo, "");
				} else {
					showWarnDialog(updateurl, memo, getString(R.string.update_next));
				}
				break;
			case GetAreaListError:
				removeMessages(GetAreaListError);
				// Because the counter was reset to 0, a retry from the dialog again gets four
				// quiet retries.
				if (requestTime >= 4) {
					requestTime = 0;
					al = Utils.createDefAlertDialog(
							LogoActivity.this,
							getString(R.string.loading_error),
							getString(R.string.re_try),
							"",
							new View.OnClickListener() {
								public void onClick(View v) {// 重试

									HashMap<String, String> map = new HashMap<String, String>();
									getData(map, "getProvince", mHandler, 0,
											GetAreaListError);
								}
							}, new View.OnClickListener() {
								public void onClick(View v) {// 取消
									al.dismiss();
								}
							});
					// Cancelling, or any other dismissal, ends the splash screen without opening
					// MainActivity.
					al.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogoActivity.this.finish();
						}
					});
				} else {
					requestTime++;
					HashMap<String, String> map = new HashMap<String, String>();
					getData(map, "getProvince", mHandler, 0,
							GetAreaListError);
				}
				break;
			case FAIL:
				removeMessages(FAIL);
				// Unlike the branch above, the retry here always re-sends "init", even when the
				// exception came from a "getProvince" reply.
				if (requestTime >= 4) {
					requestTime = 0;
					al = Utils.createDefAlertDialog(
							LogoActivity.this,
							getString(R.string.loading_error),
							getString(R.string.re_try),
							"",
							new View.OnClickListener() {
								public void onClick(View v) {// 重试

									HashMap<String, String> map = new HashMap<String, String>();
									getData(map, "init", mHandler, 0, 0);
								}
							}, new View.OnClickListener() {
								public void onClick(View v) {// 取消
									al.dismiss();
								}
							});
					al.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							LogoActivity.this.finish();
						}
					});
				} else {
					requestTime++;
					HashMap<String, String> map = new HashMap<String, String>();
					getData(map, "init", mHandler, 0, 0);
				}
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, as Android requires.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE); // 去掉Activity自带的title
		setContentView(R.layout.logo);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Screen size is stored as width and height in pixels, for example "1080*1920".
		Utils.screen = width + "*" + height;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		HashMap<String, String> map = new HashMap<String, String>();
		getData(map, "init", mHandler, 0, 0);
		mPreferences = getSharedPreferences("DHotelService",
				Context.MODE_PRIVATE);
		MainActivity.firstIn = 1;
		// Coordinates are stored as strings, and the old values are removed first; when no
		// location is available, the earlier saved values stay.
		LocationInfo locationInfo = LocationGetter
				.AllGet(getApplicationContext());
		if (locationInfo != null) {
			String latitude = locationInfo.getLat() + "";
			String longitude = locationInfo.getLon() + "";
			System.out.println(latitude + " " + longitude);
			Myshared.removeData("latitude");
			Myshared.removeData("longitude");
			Myshared.saveData("latitude", latitude);
			Myshared.saveData("longitude", longitude);
		}

	}

	@Override
	protected void parseJson(JSONObject jsonObject, String url) {
		try {
			SharedPreferences.Editor editor = mPreferences.edit();
			if (jsonObject != null) {
				// Each setting falls back to "" or 0 when the server leaves it out.
				if (url.equals("init")) {
					JSONObject job = jsonObject.getJSONObject("init");
					MainActivity.appLogo = job.optString("applogo", "");
					editor.putString("intro", job.optString("intro", ""));
					editor.putString("sina_sapp_key",
							job.optString("sinakey", ""));
					editor.putString("sina_sapp_secret",
							job.optString("sinasecert", ""));
					editor.putString("sina_appcallbackurl",
							job.optString("sinacallback", ""));
					editor.putString("tencent_sapp_key",
							job.optString("tentkey", ""));
					editor.putString("tencent_sapp_secret",
							job.optString("tentsecert", ""));
					editor.putString("tencent_appcallbackurl",
							job.optString("tentcallback", ""));
					editor.putString("wxapp_id",
							job.optString("weixinid", ""));
					editor.putString("wxapp_appcallbackurl",
							job.optString("tentcallback", ""));
					editor.putInt("informationstyle",
							job.optInt("informationstyle", 0));
					editor.putInt("supplystyle", job.optInt("supplystyle", 0));
					editor.putInt("askbuystyle", job.optInt("askbuystyle", 0));
					editor.putInt("merchantstyle",
							job.optInt("merchantstyle", 0));

					// The server address replaces DHotelRestClient.BASE_URL for this process on
					// every launch, but is written to preferences only when it differs from the
					// stored one.
					String server = job.optString("server", "");
					if (server != null && !(server.equals(""))) {
						String curServer = mPreferences.getString("server", "");
						DHotelRestClient.BASE_URL = server;
						if (!curServer.equals(server)) {
							editor.putString("server", server);
							editor.commit();
						}
					}

					// A non-empty update URL stops the start-up here: the return skips loading the
					// area list and super.parseJson, and MainActivity opens only through the
					// update dialog.
					if (job.optString("updateurl", "").length() > 0) {
						String sforceupdate = job
								.optString("forceupdate", "false");
						// Boolean.valueOf gives true only for "true" in any case; any other text,
						// including a missing field, means an optional update.
						boolean forceupdate = Boolean.valueOf(sforceupdate);
						String memo = job.optString("memo", "");
						String updateurl = job.optString("updateurl", "");

						Bundle b = new Bundle();
						b.putString("memo", memo);
						b.putBoolean("forceupdate", forceupdate);
						b.putString("updateurl", updateurl);
						Message message = new Message();
						message.setData(b);
						message.what = SHOW_UPDATE;
						mHandler.sendMessage(message);
						editor.commit();
						return;
					}
					// A cached area list skips the network request; it is saved by the
					// "getProvince" branch below on an earlier launch.
					if (mPreferences.getString("area", "").length() > 0) {
						String area = mPreferences.getString("area", "");
						Utils.Log(TAG, "area = " + area);
						JSONObject jObject = new JSONObject(area);
						Json2Map(jObject);
						startActivity();
					} else {
						HashMap<String, String> map = new HashMap<String, String>();
						getData(map, "getProvince", mHandler, 0,
								GetAreaListError);
					}

				} else if (url.equals("getProvince")) {
					// The whole reply is cached as raw JSON so the next launch can take the
					// cached-area path above.
					editor.putString("area", jsonObject.toString());
					Json2Map(jsonObject);
					editor.commit();
					startActivity();
				}
				editor.commit();
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(FAIL);
		}
		// Runs after both success and failure, but not after the update early return.
		super.parseJson(jsonObject, url);
	}

	/**
	 * Finishing after the launch removes the splash screen from the back stack.
	 */
	private void startActivity() {
		Intent intent = new Intent(LogoActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Each array element becomes a one-entry map of name to code, appended to
	 * MainActivity.listareaMap without clearing it first. If an element fails to parse, the
	 * elements before it stay in the list.
	 */
	private void Json2Map(JSONObject jObject) {
		try {
			JSONArray jArray = jObject.getJSONArray("getProvince");
			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String, String> areaMap = new HashMap<String, String>();
				JSONObject job = jArray.getJSONObject(i);
				areaMap.put(job.optString("name", ""), job.optString("code", ""));
				MainActivity.listareaMap.add(areaMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private AlertDialog al;

	/**
	 * flag is the label of the second button and also picks the dismiss behaviour: empty means a
	 * forced update.
	 */
	private void showWarnDialog(final String url, String msg, final String flag) {
		al = Utils.createDefAlertDialog(
				LogoActivity.this,
				msg,
				getString(R.string.update_now),
				flag,
				new View.OnClickListener() {
					public void onClick(View v) {
						// Dismissing also runs the dismiss listener below, so with a non-empty
						// flag MainActivity is opened as well.
						al.dismiss();
						doupdate(url);
						LogoActivity.this.finish();
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {

						al.dismiss();// 取消
					}
				});

		al.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// An empty or null flag closes the screen; otherwise the user skipped an optional
				// update and start-up goes on to MainActivity.
				if (null == flag || "".equals(flag)) {
					LogoActivity.this.finish();
				} else {
					al.dismiss();
					startActivity();
				}
			}
		});
	}
	
	private Notification notification;
	private NotificationManager manager;
	/**
	 * Fixed id so that later notify calls with it replace this notification.
	 */
	private final int NF_ID = 9999;
	
	/**
	 * Shows an ongoing progress notification, then downloads the APK on a background thread into
	 * the public Downloads folder and closes this screen. Without mounted external storage it only
	 * logs and starts no download.
	 */
	private void doupdate(String apkUrl) {
		notification = new Notification(R.drawable.icon, getResources()
				.getString(R.string.update_ing),
				System.currentTimeMillis());
		notification.icon = R.drawable.icon;
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.update_notification);
		notification.contentView.setImageViewResource(R.id.update_notifi_icon,
				R.drawable.icon);
		notification.contentView
				.setTextViewText(
						R.id.update_notifi_title,
						DHotelApplication.getContext().getString(
								R.string.app_name)
								+ getResources().getString(R.string.update));
		// Progress bar with a maximum of 100 that starts at 0.
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 0,
				false);
		notification.contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, RemoteViews.class), 0); // 点击后启动

		notification.flags = Notification.FLAG_ONGOING_EVENT; // 不可清除提示消息
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(NF_ID, notification);

		String folder = "";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).exists()) {
				folder = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS).toString();
			} else {
				// When the public Downloads folder is missing, it is created under the storage
				// root; if that throws, folder stays "".
				try {
					String sdCardPath = Environment
							.getExternalStorageDirectory().getPath();
					File file = new File(sdCardPath + "/"
							+ Environment.DIRECTORY_DOWNLOADS + "/");
					file.mkdirs();
					folder = file.getPath();
				} catch (Exception e) {
				}
			}
			HttpDownloadThread httpDownloadThread = new HttpDownloadThread(
					this, apkUrl, folder, getPackageName(), "dhotel", "",
					mHandler, true);
			httpDownloadThread.setInstall(true);
	    	// Runs before Utils.network_type is read for the download agent.
	    	Utils.getNumFromTel();
			httpDownloadThread.setAgent(Utils.network_type);
			httpDownloadThread.setContext(this);
			httpDownloadThread.start();

			LogoActivity.this.finish();
		} else {
			Log.i("TAG", "No SdCard, Can't update!");
		}
	}
}
