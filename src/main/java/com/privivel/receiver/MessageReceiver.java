/*
 * Receives a push broadcast carrying a message, keeps it only if it targets this app, then shows
 * it or runs an update check. onReceive reads the extras and passes them to initMessage.
 * initMessage routes on showlocation and on type -1, which goes to AppUpdate. AppUpdate posts to
 * the "updateversion" endpoint and, from the reply, may switch DHotelRestClient.BASE_URL, store
 * the server and prompt for an update.
 */
package com.privivel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.activity.AlertActivity;
import com.privivel.activity.UpdateActivity;
import com.privivel.net.DHotelRequestParams;
import com.privivel.net.DHotelResponseHandler;
import com.privivel.net.DHotelRestClient;
import com.privivel.util.MessageNotification;
import com.privivel.util.UpdateNotification;
import com.privivel.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageReceiver extends BroadcastReceiver
{
	private static final String TAG = "MessageReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Log.d(TAG, "action=" + action);
		// Any other action is ignored; only this action carries the extras read below.
		if ("org.android.dyd.msg.MessageReceiver".equals(action))
		{
			String notificationId = intent.getStringExtra("NOTIFICATION_ID");
			String notificationApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
			// The title is prefixed with the app name, e.g. "AppName: Sale"; a missing title extra
			// gives "AppName: null" because concatenation renders null as "null".
			String notificationTitle = DHotelApplication.getContext().getString(R.string.app_name) + ": " + intent.getStringExtra("NOTIFICATION_TITLE");
			String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
			String notificationUri = intent.getStringExtra("NOTIFICATION_URI");
			String notificationFrom = intent.getStringExtra("NOTIFICATION_FROM");
			String packetId = intent.getStringExtra("PACKET_ID");
			String packagename = intent.getStringExtra("NOTIFICATION_PACKAGENAME");
			String tenantid = intent.getStringExtra("NOTIFICATION_TENANTID");
			String infoid = intent.getStringExtra("NOTIFICATION_INFOID");
			// Missing int extras default to 0, so a message without NOTIFICATION_SHOWLOCATION
			// matches neither display branch in initMessage and is dropped.
			int infotype = intent.getIntExtra("NOTIFICATION_INFOTYPE", 0);
			int showlocation = intent.getIntExtra("NOTIFICATION_SHOWLOCATION", 0);
			int promotiontype = intent.getIntExtra("NOTIFICATION_PROMOTIONTYPE", 0);
			String createtime = intent.getStringExtra("NOTIFICATION_CREATETIME");
			int userid = intent.getIntExtra("NOTIFICATION_USERID", 0);
			int messageid = intent.getIntExtra("NOTIFICATION_MESSAGEID", 0);
			int shopid = intent.getIntExtra("NOTIFICATION_SHOPID", 0);
			
			Log.d(TAG, "notificationId=" + notificationId);
			Log.d(TAG, "notificationApiKey present=" + (notificationApiKey != null));
			Log.d(TAG, "notificationTitle=" + notificationTitle);
			Log.d(TAG, "notificationMessage=" + notificationMessage);
			Log.d(TAG, "notificationUri=" + notificationUri);
			Log.d(TAG, "packagename=" + packagename);
			Log.d(TAG, "tenantid=" + tenantid);
			Log.d(TAG, "infoid=" + infoid);
			Log.d(TAG, "infotype=" + infotype);
			Log.d(TAG, "showlocation=" + showlocation);
			Log.d(TAG, "promotiontype=" + promotiontype);
			Log.d(TAG, "createtime=" + createtime);
			Log.d(TAG, "userid=" + userid);
			Log.d(TAG, "messageid=" + messageid);
			Log.d(TAG, "shopid=" + shopid);
			
			Utils.getNumFromTel();
			// With no package name, the message is shown only when tenantid is non-empty and
			// equals Utils.channel. A non-empty package name must equal Utils.packagename; any
			// other name shows nothing.
			if (packagename == null || packagename.equals("") == true)
			{
				if (tenantid == null || tenantid.equals("") == true) return;
				if (tenantid.equals(Utils.channel) == false) return;
				//packagename == null && tenantid == Utils.channel 显示消息
				initMessage(infotype, notificationTitle, notificationMessage, infoid, createtime, showlocation, promotiontype, userid, messageid, shopid);
			}
			else if (packagename.equals(Utils.packagename) == true)
			{
				//packagename == Utils.packagename
				initMessage(infotype, notificationTitle, notificationMessage, infoid, createtime, showlocation, promotiontype, userid, messageid, shopid);
			}
		}
	}
	
	/**
	 * showlocation 1 opens AlertActivity, 2 posts a MessageNotification, and any other value does
	 * nothing; type -1 runs AppUpdate instead, with showNotification true only for 2. actiontype
	 * arrives from the promotiontype extra. Any exception inside, e.g. from a null content or a
	 * non-numeric id, is caught and printed, so the message is skipped.
	 */
	public void initMessage(int type, String title, String content, String id, String time, int showlocation, int actiontype, int userid, int messageid, int shopid)
	{
		try
		{
			if (showlocation == 1) // 弹出框
			{
				if (type == -1) // APP升级
				{
					AppUpdate(false);
				}
				else
				{
					// Removes self-closing tags, e.g. "Hi<br/>there" becomes "Hithere"; paired
					// open and close tags are left alone.
					content = content.replaceAll(("<([^>]*)/>"), "");
					
					Intent intent = new Intent(DHotelApplication.getContext(), AlertActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					intent.putExtra("type", type);
					// id arrives as a string but AlertActivity gets an int; a null or non-numeric
					// id throws, and the catch below drops the message.
					intent.putExtra("id", Integer.parseInt(id));
					intent.putExtra("action_type", actiontype);
					intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					// NEW_TASK is required because the activity is started from the application
					// context, not from an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					DHotelApplication.getContext().startActivity(intent);
				}
			}
			else if (showlocation == 2) // 状态栏
			{
				if (type == -1) // APP升级
				{
					AppUpdate(true);
				}
				else
				{
					content = content.replaceAll(("<([^>]*)/>"), "");
					
					// The last int is current time modulo Integer.MAX_VALUE, which always fits in
					// an int (0 to 2147483646). Here id stays a string, unlike the dialog path.
					new MessageNotification(DHotelApplication.getContext(), title, content, type, id, actiontype,
							Long.valueOf(System.currentTimeMillis() % Integer.MAX_VALUE).intValue(), shopid);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends empty params; the reply is handled asynchronously in the handler. showNotification
	 * chooses an UpdateNotification over launching UpdateActivity.
	 */
	public void AppUpdate(final boolean showNotification)
	{
		DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
		final DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				try
				{
					// These preferences keep the last server address so a change can be detected
					// across runs.
					final SharedPreferences mPreferences = DHotelApplication.getContext().getSharedPreferences("DHotelService",
							Context.MODE_PRIVATE);
					
					if (jsonObject.has("updateversion"))
					{
						JSONObject version = jsonObject.getJSONObject("updateversion");
						// 升级信息
						String title = version.optString("title", "");
						String content = version.optString("memo", "");
						String apk_url = version.optString("updateurl", "");
						boolean is_update = version.optBoolean("updateflag", false);
						// 服务器组配置
						String server = version.optString("server", "");
						if (server == null || server.equals(""))
						{
						}
						else
						{
							String curServer = mPreferences.getString("server", "");
							// Only a server that differs from the stored one replaces BASE_URL and
							// is committed, so later DHotelRestClient calls in this process use
							// it.
							if (!curServer.equals(server))
							{
								DHotelRestClient.BASE_URL = server;
								SharedPreferences.Editor editor = mPreferences.edit();
								editor.putString("server", server);
								editor.commit();
							}
						}
						// 显示升级信息
						if (showNotification)
						{
							// This path passes is_update and the URL as they are, even when the
							// URL is empty; the check below covers only the activity path.
							new UpdateNotification(DHotelApplication.getContext(), title, content, apk_url, is_update);
						}
						else
						{
							String packagename = DHotelApplication.getContext().getPackageName();
							// The activity opens only when updateflag is true and updateurl is
							// non-empty.
							if (!is_update || apk_url == null || apk_url.equals(""))
							{
								return;
							}
							
							Intent intent = new Intent(DHotelApplication.getContext(), UpdateActivity.class);
							intent.putExtra("apkurl", apk_url);
							intent.putExtra("packagename", packagename);
							intent.putExtra("title", title);
							intent.putExtra("content", content);
							intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							DHotelApplication.getContext().startActivity(intent);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// Array replies and failures are ignored, so a failed check shows nothing.
			@Override
			public void onSuccess(JSONArray jsonArray)
			{
			}
			
			@Override
			public void onFailure(Throwable throwable)
			{
			}
		};
		
		DHotelRestClient.post(DHotelApplication.getContext(), "updateversion", dhotelrequestparams, dhotelresponsehandler);
	}
}
