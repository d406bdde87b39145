/*
 * Builds and posts a status-bar notification for a pushed message as soon as an instance is
 * constructed, because both constructors fill the fields and then call init. Tapping the
 * notification opens MessageDetailActivity with the message id parsed as an integer and a type
 * extra fixed at 1. The caller supplies the notification id, so reusing an id replaces the earlier
 * notification and distinct ids stack.
 */
package com.privivel.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.activity.MessageDetailActivity;

import org.json.JSONObject;

/**
 * 消息广播
 */
public class MessageNotification {
	private NotificationManager manager;
	private Notification notification;
	private Context context;
	private String title = "";
	private String content = "";
	private int type = 0;
	private String id = "";
	private int action_type = 0;
	private int shopid = 0;
	private String packagename = "";
	private int NF_ID = 7777;
	
    public MessageNotification(Context context , String title, String content, int type, String id, int actiontype, int notifyid, int shopid){
		this.context = context;
		this.title = title;
		this.content = content;
		this.type = type;
		this.id = id;
		this.action_type = actiontype;
		this.NF_ID = notifyid;
		this.shopid = shopid;
		init();
    }
    
    /**
     * Title and content keep their empty defaults when the keys are missing, and shopid is not
     * read here. The value of infoid becomes the id that init parses, so a missing or non-integer
     * infoid ends init in its catch block and no notification is shown.
     */
    public MessageNotification(Context context , JSONObject data, int notifyid){
		this.context = context;
		this.title = data.optString("title", this.title);
		this.content = data.optString("content", this.content);
		this.type = data.optInt("infotype", 0);
		this.id = data.optString("infoid", "");
		this.action_type = data.optInt("promotiontype", 0);
		this.NF_ID = notifyid;
		init();
    }
    
	/**
	 * Any exception, such as a NumberFormatException from parsing id, is printed and swallowed, so
	 * a constructor never fails from here.
	 */
	public void init(){
		try{
			packagename = DHotelApplication.getContext().getPackageName();
			
			notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
			notification.icon = R.drawable.icon;
			Intent intent = new Intent(context, MessageDetailActivity.class);
			intent.putExtra("id", Integer.parseInt(id));
			intent.putExtra("type", 1);

			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 唯一标示的intent
			intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
			// The per-call data URI set above makes each intent distinct even with request code 0.
			// Because of that, FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
			// message's pending intent.
			notification.contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// hide the notification after its selected
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, title, Html.fromHtml(content).toString(),
					notification.contentIntent);
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under NF_ID replaces any notification this app already shows with the same
			// id.
			manager.notify(NF_ID, notification);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
