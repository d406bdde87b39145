/*
 * Holds process-wide state for the app. The constructor publishes the instance through a static
 * field so getContext works anywhere, and onCreate fetches the vibrator service and starts
 * DHotelService. Screens share the selected product, promotion list, commodity, article and
 * favorites type through the public fields.
 */
package com.privivel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.mapapi.MKGeneralListener;
import com.privivel.model.Article;
import com.privivel.model.Commodity;
import com.privivel.model.ProductInfo;
import com.privivel.model.SalesPromotionList;
import com.privivel.util.ThreadSafePackageManager;
import com.privivel.util.Utils;

public class DHotelApplication extends Application {
    private static final String TAG = "DHotelApplication"; 
    
    /**
     * Set in the constructor, before onCreate runs, so getContext returns this application object
     * for the life of the process.
     */
    private static DHotelApplication instance;
    
    public static Boolean ISRUNNING = false;
    public static  final  String  PREFS_NAME="DHotelService";
	public ProductInfo product;
    public SalesPromotionList mSalesPromotionList;
    public  Commodity  commodity;
    public  Article  article;
    public int  favoritestype=0;
    private boolean ranOnce = false;
    
    public static Context getContext() { 
        return instance;
    }
    
    public DHotelApplication() {  
          instance = this;  
    }  

    /**
     * Only logs the network and permission error codes that the map SDK reports.
     */
    public static class MyGeneralListener implements MKGeneralListener {        
        @Override
        public void onGetNetworkState(int iError) {
            Log.d("MyGeneralListener", "onGetNetworkState error is "+ iError); 
        }
        @Override
        public void onGetPermissionState(int iError) {
            Log.d("MyGeneralListener", "onGetPermissionState error is "+ iError);
        }
    }

    private static Vibrator vibrator =null;
    
    /**
     * Works only after onCreate has assigned vibrator; vibrates for 100 milliseconds.
     */
    public static void doVibrator(){
    	vibrator.vibrate(100);
    }
    
    /**
     * Builds the wrapper on the first call around the package manager from getContext, then hands
     * back that same object on later calls.
     */
    public static ThreadSafePackageManager getSafePackageManager()
    {
        if (packageManager == null) {
        	packageManager = new ThreadSafePackageManager(getContext().getPackageManager());
        }
        return packageManager;
    }

    private static ThreadSafePackageManager packageManager;
	@Override
	public void onCreate() {
		super.onCreate();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// ranOnce keeps this Application object from starting the service a second time.
		if (!ranOnce)
        {
            launchService();
            ranOnce = true;
        }
	}
    private void launchService()
    {
    	Utils.Log(TAG, "launchService");
        Intent intent = new Intent(this, DHotelService.class);
        startService(intent);
    }

}
