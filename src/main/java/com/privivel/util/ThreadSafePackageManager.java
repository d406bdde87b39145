/*
 * Wraps a PackageManager so that each call goes through a synchronized method on the wrapper,
 * serializing callers that share one wrapper instance. Each method forwards its arguments
 * unchanged. It returns the result, or lets NameNotFoundException through, as is.
 */
package com.privivel.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * 线程安全的PackageManager封装
 */
public class ThreadSafePackageManager {
	
	/**
	 * Only the wrapper's own monitor guards this; calls made directly on the same PackageManager
	 * elsewhere are not serialized with these.
	 */
	private PackageManager mPm = null;
	
	public ThreadSafePackageManager(PackageManager pm) {
		mPm = pm;
	}
	
	
	public synchronized Drawable getApplicationIcon(String packageName) throws PackageManager.NameNotFoundException{
		return mPm.getApplicationIcon(packageName);
	}
	
	public synchronized ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException{
		return mPm.getApplicationInfo(packageName, flags);
	}
	public synchronized CharSequence getApplicationLabel(ApplicationInfo info){
		return mPm.getApplicationLabel(info);
	}
	public synchronized List<PackageInfo> getInstalledPackages(int flags){
		return mPm.getInstalledPackages(flags);
	}
	public synchronized Intent getLaunchIntentForPackage(String packageName){
		return mPm.getLaunchIntentForPackage(packageName);
	}
	public synchronized PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException{
		return mPm.getPackageInfo(packageName, flags);
	}
	/**
	 * Shortcut that returns only versionCode from getPackageInfo with the given flags, inside the
	 * same lock.
	 */
	public synchronized int getVersionCode(String packageName, int flags) throws PackageManager.NameNotFoundException{
		return mPm.getPackageInfo(packageName, flags).versionCode;
	}
	public synchronized List<ResolveInfo> queryIntentActivities(Intent intent, int flags){
		return mPm.queryIntentActivities(intent, flags);
	}
}
