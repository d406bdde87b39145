/*
 * Posts an app-update notification on construction, but only when the update flag is set and an
 * APK URL is present. Tapping it opens UpdateActivity with the URL, this app's package name, and
 * the title and content as extras. Title and content default to localized resource strings. The
 * fixed id 8888 means each new update notification replaces the previous one.
 */
package com.privivel.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.activity.UpdateActivity;

import org.json.JSONObject;

/**
 * 升级广播
 */
public class UpdateNotification {
	private NotificationManager manager;
	private Notification notification;
	private Context context;
	private String apk_url = "";
	private boolean is_update = false;
	/**
	 * The default title joins the app name and the update title strings. These initializers run
	 * before either constructor body, so the application context must already be available.
	 */
	private String title = DHotelApplication.getContext().getString(R.string.app_name) 
			+ DHotelApplication.getContext().getString(R.string.update_title);
	private String content = DHotelApplication.getContext().getString(R.string.update_content);
	private String packagename = "";
	private final int NF_ID = 8888;
	
    public UpdateNotification(Context context , String title, String content, String apk_url, boolean is_update){
		this.context = context;
		// Null or empty arguments keep the resource defaults.
		if (title != null && !title.equals("")){
			this.title = title;
		}
		if (content != null && !content.equals("")){
			this.content = content;
		}
		this.apk_url = apk_url;
		this.is_update = is_update;
		init();
    }
    
    /**
     * optString falls back to the defaults only for absent keys. A key present with an empty
     * string replaces the default, unlike the other constructor.
     */
    public UpdateNotification(Context context , JSONObject data){
		this.context = context;
		this.title = data.optString("title", this.title);
		this.content = data.optString("memo", this.content);
		this.apk_url = data.optString("updateurl", "");
		this.is_update = data.optBoolean("updateflag", false);
		init();
    }
    
	public void init(){
		try{
			packagename = DHotelApplication.getContext().getPackageName();
			// When this check fails, nothing is posted and manager stays null.
			if (is_update && apk_url != null && !"".equals(apk_url)){
				notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
				notification.icon = R.drawable.icon;
				Intent intent = new Intent(context, UpdateActivity.class);
				intent.putExtra("apkurl", apk_url);
				intent.putExtra("packagename", packagename);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				// With request code 0 and no distinguishing data, FLAG_UPDATE_CURRENT rewrites the
				// extras of an earlier update pending intent, so the newest URL and text are what
				// a tap delivers.
				notification.contentIntent = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// hide the notification after its selected
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(context, title,
						Html.fromHtml(content).toString(),
						notification.contentIntent);
				manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(NF_ID, notification);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
