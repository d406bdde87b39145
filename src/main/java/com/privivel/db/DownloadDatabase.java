/*
 * Tracks app downloads in an app_download table keyed by package name. Uniqueness is not enforced
 * by the schema; the set methods check existsDownload to choose between update and insert. The
 * status values written are 0 by setInstall, 1 by setPaused, 2 by setCompleted and 3 by
 * setUninstall, while addDownload takes the status from its caller. Every method fetches the
 * database through getDb, which reopens the handle after close. Reads return Bundles keyed by
 * column name.
 */
package com.privivel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.privivel.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase {

	private static final String TAG = "DownloadDatabase";
	class MyDBHelper extends SQLiteOpenHelper {
		
		public MyDBHelper(Context _context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(_context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder(1024);
			sql.append ("CREATE TABLE IF NOT EXISTS app_download (");
			sql.append ("package_name varchar(32) not null default '',");
			sql.append ("app_name varchar(32) not null default '',");
			sql.append ("icon varchar(32) not null default '',");
			sql.append ("url varchar(32) not null default '',");
			sql.append ("status int(1) not null default 0,");
			sql.append ("completed int (11) not null default 0," );
			// SQLite gives an int column integer affinity, so the quoted default is stored as the
			// number 0.
			sql.append ("total int(11) not null default '0',");
			sql.append ("filepath varchar(128) not null default '')");
			Utils.Log("DownloadDatabase", sql.toString());
			db.execSQL(sql.toString());
		}
		
		/**
		 * DATABASE_VERSION is 1, so this runs only after that constant is raised, and it then
		 * leaves the schema unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		

	}

	private MyDBHelper mDbHelper;
	private SQLiteDatabase mDb = null;
	private static final String FOLDER_DB_NAME = "app_downloaddb.db";
	private final int DATABASE_VERSION = 1;
	
	public DownloadDatabase(Context _context) {
		mDbHelper = new MyDBHelper(_context, FOLDER_DB_NAME, null, DATABASE_VERSION);
		try {
			// If opening fails, mDb stays null and getDb tries again on the next call.
			mDb = mDbHelper.getWritableDatabase();
		} catch (Exception e) {
			Utils.Log(TAG, e.toString());
		}
	}
	
	/**
	 * Closes the handle at garbage collection if close was never called.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
		super.finalize();
	}
	
	public void deleteDownload( String packageName) {
		mDb = getDb();
		// String.valueOf turns a null name into the text "null", so a null argument matches rows
		// stored under that text.
		mDb.execSQL("delete from app_download where package_name=?",
			new Object[] { String.valueOf(packageName) });
	}
	
	public void addDownload( String packageName, String appName, String icon, String url, int total, int completed, int status, String filepath) {
		mDb = getDb();
		String sql = "insert into app_download (package_name, app_name, icon, url, status, completed, total, filepath)"
			+ "values(?, ?, ?, ?, ?, ?, ?, ?)";
		mDb.execSQL(sql, new Object[] { String.valueOf(packageName), String.valueOf(appName), String.valueOf(icon),
				String.valueOf(url), status, completed, total, String.valueOf(filepath) });
	}
	
	/**
	 * For an existing row only status and completed change, and the other arguments are ignored. A
	 * new row is inserted with status 1.
	 */
	public void setPaused( String packageName, String appName, String icon, String url, int completed, int total, String filepath) {
		mDb = getDb();
		String sql;
		Object[] args;
		if(existsDownload(packageName)){
			sql = "update app_download set status = 1, " + "completed= ? where package_name = ?";
			args = new Object[] { completed, String.valueOf(packageName) };
		} else {
			sql = "insert into app_download (package_name, app_name, icon, url, status, completed, total, filepath)"
				+ "values(?, ?, ?, ?, 1, ?, ?, ?)";
			args = new Object[] { String.valueOf(packageName), String.valueOf(appName), String.valueOf(icon),
					String.valueOf(url), completed, total, String.valueOf(filepath) };

		}
		mDb.execSQL(sql, args);
	}
	
	public void setInstall( String packageName) {
		mDb = getDb();
		if(existsDownload(packageName)){
			// completed is copied from the row's stored total, not from any argument.
			String sql = "update app_download set status = 0, completed=total where package_name = ?";
			Utils.Log(TAG, sql);
			mDb.execSQL(sql, new Object[] { String.valueOf(packageName) });
		}
	}
	
	/**
	 * A new row records completed equal to total, so it reads as fully downloaded.
	 */
	public void setCompleted( String packageName,String appName, String icon, String url, int total, String filepath) {
		mDb = getDb();
		String sql;
		Object[] args;
		
		if(existsDownload(packageName)){
			sql = "update app_download set status = 2, completed=total where package_name = ?";
			args = new Object[] { String.valueOf(packageName) };
		} else {
			sql = "insert into app_download (package_name, app_name, icon, url, status, completed, total, filepath)"
				+ "values(?, ?, ?, ?, 2, ?, ?, ?)";
			args = new Object[] { String.valueOf(packageName), String.valueOf(appName), String.valueOf(icon),
					String.valueOf(url), total, total, String.valueOf(filepath) };

		}
		Utils.Log(TAG, sql);
		mDb.execSQL(sql, args);
	}
	
	public void setUninstall( String packageName) {
		mDb = getDb();
		if(existsDownload(packageName)){
			String sql = "update app_download set status = 3, completed=total where package_name = ?";
			mDb.execSQL(sql, new Object[] { String.valueOf(packageName) });
		}
	}
	
	/**
	 * True when at least one row has this package name.
	 */
	public boolean existsDownload(String packageName) {
		mDb = getDb();
		String sql = "select * from app_download where package_name = ?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(packageName) });
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	/**
	 * Columns are read by position 0 through 7, in the order used by CREATE TABLE. Only the first
	 * matching row is returned, or null when there is none.
	 */
	public Bundle getData( String packageName) {
		Bundle bundle = null;
		mDb = getDb();
		String sql = "select * from app_download where package_name = ?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(packageName) });
		if (cursor.moveToNext()) {
			bundle = new Bundle();
			bundle.putString("package_name", cursor.getString(0));
			bundle.putString("app_name", cursor.getString(1));
			bundle.putString("icon", cursor.getString(2));
			bundle.putString("url", cursor.getString(3));
			bundle.putInt("status", cursor.getInt(4));
			bundle.putInt("completed", cursor.getInt(5));
			bundle.putInt("total", cursor.getInt(6));
			bundle.putString("filepath", cursor.getString(7));
		}
		cursor.close();
		return bundle;
	}
	
	/**
	 * A negative status lists every row. For example, listData(2) returns only completed
	 * downloads, while listData(-1) returns all of them.
	 */
	public List<Bundle> listData(int status) {
		List<Bundle> mList = new ArrayList<Bundle>();
		mDb = getDb();
		String sql = null;
		
		if(status >= 0){
			sql = "select * from app_download where status = '" + status + "'";
		} else {
			sql = "select * from app_download";
		}
		Cursor cursor = mDb.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			Bundle bundle = new Bundle();
			bundle.putString("package_name", cursor.getString(0));
			bundle.putString("app_name", cursor.getString(1));
			bundle.putString("icon", cursor.getString(2));
			bundle.putString("url", cursor.getString(3));
			bundle.putInt("status", cursor.getInt(4));
			bundle.putInt("completed", cursor.getInt(5));
			bundle.putInt("total", cursor.getInt(6));
			bundle.putString("filepath", cursor.getString(7));
			mList.add(bundle);
		}
		cursor.close();
		return mList;
	}
	
	/**
	 * Reuses the cached handle and opens a new one only when it is null, for example after close.
	 */
	private SQLiteDatabase getDb() {
		if(mDb == null) {
			try{
				mDb = mDbHelper.getWritableDatabase();
			}catch(Exception e){
				Utils.Log(TAG, e.toString());
			}
		}
		
		return mDb;
	}
	
	/**
	 * Closing is not final, because the next method call reopens the database through getDb.
	 */
	public void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}
	

}
