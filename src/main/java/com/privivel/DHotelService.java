/*
 * Keeps the app in touch with its server in the background. A Timer started in onCreate fires at
 * once and then every five minutes, posting to getMsgList; each reply's time value is stored and
 * sent on the next poll, and each listed message either triggers AppUpdate or opens AlertActivity.
 * AppUpdate posts to updateversion, can switch the client's base URL, and either shows a
 * notification or opens UpdateActivity. Bound clients reach the instance through MyBinder and can
 * start APK downloads with downloadAndInstall.
 */
package com.privivel;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.privivel.activity.AlertActivity;
import com.privivel.activity.UpdateActivity;
import com.privivel.net.DHotelRequestParams;
import com.privivel.net.DHotelResponseHandler;
import com.privivel.net.DHotelRestClient;
import com.privivel.net.HttpDownloadThread;
import com.privivel.util.UpdateNotification;
import com.privivel.util.Utils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DHotelService extends Service {
	private static final String TAG = "DHotelService";
	/**
	 * Intervals are in milliseconds: 240*60*1000 gives 14,400,000, which is four hours.
	 */
	public  static final  int  updateLimitTime=240*60*1000;
	public  static final  int  checkOrderTime=10*60*1000;
	/**
	 * Polling period for startMessageTimer: 5*60*1000 = 300,000 ms.
	 */
	public  static final  int  messageLimitTime=5*60*1000;
	public  static final  int  cacheLimitTime=24*60*60*1000;
	
	/**
	 * A zero delay makes the first poll run as soon as the timer is scheduled.
	 */
	public  static final  int messageAfterTime=0;
	public  static final  boolean companyVersionState=true;
	public  static boolean shockState=true;
	public  static boolean dineNotifyState=true;
	public  static int dineNotifyLimit=30;
	public  static final int dineLimitTime=20*60*1000;
	public  static final int orderLimitTime=24*60*60*1000;
	/**
	 * These hour constants count minutes, not milliseconds, so three_hour is 180.
	 */
	public  static final int one_hour=60;
	public  static final int two_hour=2*one_hour;
	public  static final int three_hour=3*one_hour;
	public  static final int four_hour=4*one_hour;
	public  static final int thirty_min=30;
	public  static final int msg_download_complete=10001;
	public  static final int msg_download_progress=10002;
	public  static final int msg_download_install_complete=10003;
	public  static final int msg_download_install_canceled=10004;
	public  static final int msg_install_apk=10005;
	public  static final int msg_download_finish=10006;
	protected static final int ISNOTREAD=0;
	/**
	 * Filled in lazily inside the timer task, so handleMessage and AppUpdate depend on that task
	 * having run at least once.
	 */
	SharedPreferences mPreferences=null;
	
	private final static int SUCCESS = 100;
	private int  size = 0;
	private  Timer messageTimer;
	
	private  final IBinder binder = new MyBinder();
	/**
	 * Created with the service object on the main thread, so handleMessage runs there. The timer
	 * thread posts one SUCCESS per received message, and each one sets the "newOrNot" preference
	 * to true.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage( final Message msg) {
			switch (msg.what) {
			case SUCCESS:
						mPreferences.edit().putBoolean("newOrNot", true).commit();
						if(size!=0){
							getApplicationContext().getResources();
	    				}
						break;
			default:
					break;
			}
			
		}
	};
	public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.Log("DHotelService", "DHotelService::onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		Utils.Log(TAG, "DHotelService::OnCreate");
		// Polling starts at creation, whether the service was started or only bound.
		startMessageTimer();
		
		super.onCreate();
	}
    public void AppUpdate(boolean showNotification){
    	
    	DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
    	
		DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {

			@Override
			public void onSuccess(JSONArray response) {
				Utils.Log(TAG, response.toString());
			}

			@Override
			public void onSuccess(JSONObject response) {
				Utils.Log(TAG, response.toString());

				try {
					// Replies without an "updateversion" object are ignored. Missing fields inside
					// it default to empty strings or false.
					if (response.has("updateversion")) {
						JSONObject version = response.getJSONObject("updateversion");
						String title = version.optString("title", "");
						String content = version.optString("memo", "");
						String apk_url = version.optString("updateurl", "");
						boolean is_update = version.optBoolean("updateflag", false);
						
						String server = version.optString("server", "");
						// A non-empty server value that differs from the stored one replaces
						// DHotelRestClient.BASE_URL for later requests. It is also saved, so the
						// next reply is compared against it.
						if (server != null && !server.equals("")) {
							String curServer = mPreferences.getString("server", "");
							if (!curServer.equals(server)) {
								DHotelRestClient.BASE_URL = server;
								SharedPreferences.Editor editor = mPreferences
										.edit();
								editor.putString("server", server);
								editor.commit();
							}
						}
						
						// With showNotification set, UpdateNotification takes the decision.
						// Otherwise the update screen opens only when updateflag is true and
						// updateurl is non-empty.
						if(showNotification){
							new UpdateNotification(DHotelService.this, title, content, apk_url, is_update);
						}else{
							String packagename=DHotelApplication.getContext().getPackageName();
							if(is_update==true && apk_url!=null && 
							   !apk_url.equals("")
							){
								Intent intent = new Intent(DHotelService.this, UpdateActivity.class);
								intent.putExtra("apkurl", apk_url);
								intent.putExtra("packagename", packagename);
								intent.putExtra("title", title);
								intent.putExtra("content", content);
								// A service has no activity task of its own, so starting an
								// activity from it needs FLAG_ACTIVITY_NEW_TASK.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();

				}

			}

			@Override
			public void onFailure(Throwable e) {
				Utils.Log(TAG, e.toString());
			}

		};
		
		DHotelRestClient.post(this, "updateversion", dhotelrequestparams, dhotelresponsehandler);
    }
    
    public void startMessageTimer() {
    	 try{
         messageTimer = new Timer();
        
         messageTimer.schedule(new TimerTask() {
         public void run() {
      
                // The preferences are loaded on the timer's thread the first time the task runs.
                if(mPreferences==null){
    				mPreferences = 
    				getSharedPreferences(DHotelApplication.PREFS_NAME, Context.MODE_PRIVATE);
    			}

				DHotelRequestParams paramsMessageHM = new DHotelRequestParams();
     			paramsMessageHM.put("type", "0");
     			// The stored server time is sent back as "time". When none is stored (0), the
     			// current time in seconds is sent instead; for example, 5,000 ms gives "5".
     			if(mPreferences.getInt("msgrequesttime", 0)!=0){
     		        paramsMessageHM.put("time", 
            					String.valueOf(mPreferences.getInt("msgrequesttime", 0)));
     			}else{
     				paramsMessageHM.put("time", 
	            					String.valueOf(System.currentTimeMillis()/1000));
     			}
     			paramsMessageHM.put("pageNo", "1");
     		    paramsMessageHM.put("pageSize", "50");

				DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {
				
					@Override
					public void onSuccess(JSONArray response) {
						Utils.Log(TAG, response.toString());
					}
				
					@Override
					public void onSuccess(JSONObject response) {
						Utils.Log(TAG, response.toString());
						try {
							// A zero or missing time leaves the previously stored value in place.
							int reqtime	= response.optInt("time", 0);
							if(reqtime!=0){
								SharedPreferences.Editor editor=mPreferences.edit();
		    			    	editor.putInt("msgrequesttime", reqtime);
		    			    	editor.commit();
							}
							if (response.has("msglist")) {
								JSONArray msglist = response.getJSONArray("msglist");
								for(int i=0; i<msglist.length(); i++){
									
									JSONObject jso = msglist.optJSONObject(i);
									// Entries that are not JSON objects are skipped.
									if(jso==null)
										continue;
									
									int iType = jso.optInt("infotype", 0);
									int productid  =  jso.optInt("id", 0);

									String title =	jso.optString("title", "");
									String content = jso.optString("intro", "");
									String summary = jso.optString("memo", "");
									int createtime = jso.optInt("createtime", 0);
									
									try {
									Message m = new Message();
									m.what = SUCCESS;
									mHandler.sendMessage(m);
									} catch (Exception e) {  
									    e.printStackTrace();  
									}
									Boolean isAppOpen = false;
									
									// The app counts as open when any of up to 100 running tasks
									// has this package as its top or base activity. The result is
									// passed to AlertActivity as isAppOpen.
									ActivityManager am = (ActivityManager)DHotelApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE); 
									 //判断程序是否在栈顶 
									List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
									 if(!tasks.isEmpty()){    
									 for (ActivityManager.RunningTaskInfo taskInfo : tasks){  
									 if(taskInfo.topActivity.getPackageName().equals(DHotelApplication.getContext().getPackageName()) || taskInfo.baseActivity.getPackageName().equals(DHotelApplication.getContext().getPackageName())){  
										 isAppOpen = true;
										 break;
									 }  
									 }  
									 }
									
									// infotype -1 announces a new app version
									if(iType == -1){
								    	// With false, a positive update flag goes straight to
								    	// UpdateActivity instead of a notification.
								    	AppUpdate(false);
									}else{
								        // Every other infotype, including the default 0, opens an
								        // alert screen carrying the message fields.
								        Intent intent = new Intent(DHotelService.this, AlertActivity.class);
								        intent.putExtra("title", title);
								        intent.putExtra("summary",summary);
										intent.putExtra("content", content);
										intent.putExtra("type", iType);
										intent.putExtra("id", productid);
										intent.putExtra("createtime", createtime);
										intent.putExtra("isAppOpen", isAppOpen);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								        
								        startActivity(intent);
							        }
								}
							}
							
						}
						catch (Exception e) {
							e.printStackTrace();
							
						}

				}
					@Override
					public void onFailure(Throwable e) {
						Utils.Log(TAG, e.toString());
	    			}

			};

			// Each tick builds fresh parameters and a fresh response handler before posting.
			DHotelRestClient.post(DHotelService.this, "getMsgList", paramsMessageHM, dhotelresponsehandler);
         }
         }, messageAfterTime, messageLimitTime);
    	 }catch (Exception e) {  
  		    // If creating or scheduling the timer throws, the error is printed and no polling
  		    // takes place.
  		    e.printStackTrace();  
  		}
     }
    
	@Override
	public void onDestroy() {
		Log.e(TAG, "DHotelService::OnDestroy");
		// Cancelling stops further polls; a run already in progress still finishes.
		if (messageTimer != null) {
			messageTimer.cancel();
		}

		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {

		Log.e(TAG, "DHotelService::OnStart");

		super.onStart(intent, startId);

	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "DHotelService::OnUnBind" + intent.getAction());

		return super.onUnbind(intent);
	}
	/**
	 * Downloads into the public Downloads directory, or into a Download folder it creates under
	 * external storage when that directory is missing. It returns null when storage is not mounted
	 * or the folder setup throws; otherwise it returns the started thread, which reports to the
	 * given handler.
	 */
	public HttpDownloadThread  downloadAndInstall(String apkurl, String packagename, String appname, String icon,  
			Handler  mHandler, boolean install) {
		HttpDownloadThread  th = null;
		String sd_state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(sd_state)) {

			String sd_path = "";


			if (Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).exists()) {
				sd_path = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS).toString();
				Utils.Log("TAG", "SDCARD 存在 DOWNLOAD文件夹");
			} else {
				File new_path = null;
				try {

					sd_path = Environment.getExternalStorageDirectory()
							.getPath();
					Utils.Log("TAG",
							"Environment.getExternalStorageDirectory().getPath() = "
									+ sd_path);

					new_path = new File(sd_path + "/"
							+ Environment.DIRECTORY_DOWNLOADS + "/");
					new_path.mkdirs();
					sd_path = new_path.getPath();
					Utils.Log("TAG", "sd卡中没有download文件夹，创建download文件夹");

				} catch (Exception e) {
					Utils.Log("TAG",
							"Create download Exception . No SdCard, Can't Run!");
					return null;
				}
			}


			Utils.Log(TAG, sd_path);
			
			th = new HttpDownloadThread(this, apkurl, sd_path, packagename, appname, icon,  
					mHandler, install);
			th.setInstall(install);
			
			Utils.getNumFromTel();
			// The agent is taken from Utils.network_type after Utils.getNumFromTel has run.
			th.setAgent(Utils.network_type);
			th.setContext(this);
			th.start();
		
		} else {// 没检测到外置存储,SD卡
			Utils.Log("TAG", "No SdCard, Can't Run!");
		}
		return th;
	}
	/**
	 * Bound clients in the same process call getService to get the running service object
	 * directly.
	 */
	public class MyBinder extends Binder {
		public DHotelService getService() {
			return DHotelService.this;
		}

	}
}
