/*
 * Shows a full-screen update prompt whose title, HTML body, APK URL and package name come from
 * intent extras, falling back to string resources and this app's own package. onCreate binds to
 * DHotelService, and the OK button asks it to download and install the APK, passing mHandler so
 * the download thread can report back. Progress messages redraw an ongoing notification with a
 * progress bar. Completion, finish, or reaching 100 percent cancels that notification and closes
 * the activity, and onDestroy unbinds the service.
 */
package com.privivel.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.DHotelApplication;
import com.privivel.DHotelService;
import com.privivel.R;
import com.privivel.net.HttpDownloadThread;
import com.privivel.util.Utils;

public class UpdateActivity extends BaseActivity implements android.view.View.OnClickListener{

	/**
	 * One fixed notification id is shared by every notify and cancel call, so progress updates
	 * replace the same notification instead of stacking new ones.
	 */
	private final int NF_ID = 9999;
	private NotificationManager manager;
	@SuppressWarnings("deprecation")
	private Notification notification;
	private DisplayMetrics metrics = new DisplayMetrics();
	private int width;
	private String apkUrl = "";
	private String packagename = "";
	/**
	 * The default title is the app name followed by the update title, built from the application
	 * context when the object is constructed. A "title" extra replaces it in onCreate.
	 */
	private String title = DHotelApplication.getContext().getString(R.string.app_name) + DHotelApplication.getContext().getString(
			R.string.update_title);
	private String content = DHotelApplication.getContext().getString(R.string.update_content);
	
	@Override
	protected void onDestroy() {
		getApplicationContext().unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 自定义对话框以及通知栏样式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request just above has to come before setContentView. The fullscreen flag
		// also hides the status bar behind the dialog layout.
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		 Window myWindow = this.getWindow();
	     myWindow.setFlags(flag, flag);
	     
		setContentView(R.layout.update_alert_dialog);
		super.onCreate(savedInstanceState);
		// serviceBinder is set only by onServiceConnected, and binding is asynchronous. It can
		// therefore still be null when OK is pressed, and onClick handles that case with a toast.
		// Binding goes through the application context to match the unbind in onDestroy.
		if(serviceBinder == null){
			Intent serviceIntent = new Intent(this, DHotelService.class);
			getApplicationContext().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
		}
		
		if(getIntent().getStringExtra("apkurl")!=null){
			apkUrl = getIntent().getStringExtra("apkurl");
		}
		if(getIntent().getStringExtra("title") != null){
			title = getIntent().getStringExtra("title");;
		}
		if(getIntent().getStringExtra("content") != null){
			content = getIntent().getStringExtra("content");
		}
		// A missing "packagename" extra falls back to this app's package, which is also the
		// package that RemoteViews loads the notification layout from below.
		packagename = getIntent().getStringExtra("packagename");
		if(packagename ==null ){
			packagename = DHotelApplication.getContext().getPackageName();
		}

		Button cancelbutton = (Button) findViewById(R.id.update_alert_dialog_btn_cancel);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		int screendp = Utils.px2dip(getApplicationContext(), width);
		// The margin places the cancel button near the right edge. For example, a 360dp-wide
		// screen gives a left margin of 322dp, so the 24dp-wide button ends at 346dp.
		int marginleftdp = screendp - 38;
		int buttonSizeW = Utils.dip2px(getApplicationContext(), 24);
		int buttonSizeH = Utils.dip2px(getApplicationContext(), 21);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSizeW, buttonSizeH);
		layoutParams.setMargins(
				Utils.dip2px(getApplicationContext(), marginleftdp), 
				Utils.dip2px(getApplicationContext(), 4), 
				Utils.dip2px(getApplicationContext(), 4), 
				Utils.dip2px(getApplicationContext(), 4));
		layoutParams.alignWithParent = true;
		cancelbutton.setLayoutParams(layoutParams);
		
		findViewById(R.id.update_alert_dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.update_alert_dialog_btn_cancel).setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.update_alert_title);
		tv_title.setText(title);
		TextView tv_content = (TextView) findViewById(R.id.update_alert_content);
		// The content is parsed as HTML, so tags in the extra or the resource are rendered rather
		// than shown as text.
		tv_content.setText(Html.fromHtml(content));

		// 下载进度通知
		notification = new Notification(R.drawable.icon, getResources().getString(R.string.update_ing),
				System.currentTimeMillis());
		notification.icon = R.drawable.icon;
		// RemoteViews looks up this layout id in the package named by packagename.
		notification.contentView = new RemoteViews(packagename, R.layout.update_notification);
		notification.contentView.setImageViewResource(R.id.update_notifi_icon, R.drawable.icon);
		notification.contentView.setTextViewText(
				R.id.update_notifi_title, DHotelApplication.getContext().getString(R.string.app_name) 
				+ DHotelApplication.getContext().getString(R.string.update));
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 0, false);
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, RemoteViews.class), 0);
		// An ongoing notification cannot be swiped away, which is why every exit path in the
		// handler and in onClick cancels NF_ID itself.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// 获取通知管理器
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	/**
	 * Returns a whole percentage. The multiplication is done in long so large byte counts don't
	 * overflow int, and the division truncates: 1 of 3 gives 33, and 512000 of 2048000 gives 25. A
	 * total of zero or less gives 0.
	 */
	public int getProgress(int completed, int total) {

		if (total > 0) {

			return Math.round((completed * 100L) / total);

		} else {

			return 0;

		}

	}

	// receives download status codes from the download thread
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the handler during construction, so the notification is
		// updated from the main thread.
		public void handleMessage(android.os.Message msg) {
			try {
				Bundle bundle;
				int progress;
				switch (msg.what) {
				case DHotelService.msg_download_complete:
				case DHotelService.msg_download_finish:
					manager.cancel(NF_ID);
					finish();
					break;
				case DHotelService.msg_download_progress:
					bundle = msg.getData();
					progress = getProgress(bundle.getInt("completed"), bundle.getInt("total"));
					notification.contentView.setProgressBar(R.id.progressBar1, 100, progress, false);
					notification.contentView.setTextViewText(R.id.textView1, progress + "%");
					manager.notify(NF_ID, notification);
					// Reaching 100 percent closes everything even if no completion message ever
					// arrives.
					if (progress >= 100) {
						manager.cancel(NF_ID);
						finish();
					}
					break;

				}
				// Any exception during an update is only printed, so a bad message cannot crash
				// the activity.
				super.handleMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_alert_dialog_btn_cancel:// 取消安装
			manager.cancel(NF_ID);
			finish();
			break;
		case R.id.update_alert_dialog_btn_ok:// 更新
			// The notification is shown before the binder check, so each failure branch below
			// cancels it again.
			manager.notify(NF_ID, notification);
			HttpDownloadThread downloadThread = null;
			if(serviceBinder == null){
				Toast.makeText(this, R.string.update_no, Toast.LENGTH_SHORT).show();
				manager.cancel(NF_ID);
				break;
			}
			// Passing mHandler routes the download thread's status messages to this activity. A
			// null return means no download was started.
			downloadThread = serviceBinder.downloadAndInstall(apkUrl, packagename, "dhotel", "", mHandler, true);
			if (downloadThread == null) {
				Toast.makeText(this, R.string.update_fail, Toast.LENGTH_SHORT).show();
				manager.cancel(NF_ID);
			}
			// After OK, the user is always sent to the home screen without finishing this
			// activity, so mHandler can keep updating the notification in the background.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Written only by mConnection: set on connect and cleared on disconnect.
	 */
	DHotelService serviceBinder;
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBinder = ((DHotelService.MyBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBinder = null;
		}
	};
}
