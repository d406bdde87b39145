/*
 * SQLite helper for ebusiness.db, which holds a single product table. One shared static instance
 * is built from the application context when the class is first used. onCreate creates the table
 * plus indexes for id, typeid, myfavorite, inshopcar and recentbrowse, and onUpgrade rebuilds it
 * from scratch.
 */
package com.privivel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privivel.DHotelApplication;
import com.privivel.util.Utils;

public class BusinessDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "BusinessDBHelper";

	/**
	 * Raising this number makes onUpgrade run on existing installs, and that deletes every stored
	 * product row.
	 */
	private static final int version =3;
	private static String name = "ebusiness.db";

	/**
	 * Created when the class is first loaded, so DHotelApplication must already have its context
	 * by then.
	 */
	public static BusinessDBHelper dBopenHelper = new BusinessDBHelper(DHotelApplication.getContext());
	
	public BusinessDBHelper(Context context) {
		super(context, name, null, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Prices are stored as text. myfavorite and inshopcar are integer flags that default to 0.
		String sqlfood = "create table if not exists product" 
                + "(" 
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productid" + " varchar," 			
                + "showpic" + " varchar," 
                + "showpicfile" + " varchar,"
                + "productname" + " varchar,"
                + "price" + " varchar,"
                + "specialprice" + " varchar,"
                + "inventory" + " integer DEFAULT 0,"
                + "sellnumber" + " INTEGER DEFAULT 0 ,"
                + "productinfo varchar,"
				+ "typeid varchar, "
				+ "typename varchar,"
				+ "myfavorite INTEGER DEFAULT 0,"
				+ "inshopcar INTEGER DEFAULT 0,"
				+ "recentbrowse varchar,"
				+ "multiattribute varchar,"
				+ "priceid varchar,"
				+ "shopid varchar"
				+ ")";
		// Errors here are only logged, so the helper still opens even if the table or an index was
		// not created.
		try{
			
			db.execSQL(sqlfood);
            //为排序和查询建立索引
			db.execSQL("CREATE INDEX IF NOT EXISTS id" + " ON product (" + "id" + ")");
            db.execSQL("CREATE INDEX IF NOT EXISTS typeid" + " ON product (" + "typeid" + ")");
            db.execSQL("CREATE INDEX IF NOT EXISTS myfavorite" + " ON product (" + "myfavorite" + ")");
            db.execSQL("CREATE INDEX IF NOT EXISTS inshopcar" + " ON product (" + "inshopcar" + ")");
            db.execSQL("CREATE INDEX IF NOT EXISTS recentbrowse" + " ON product (" + "recentbrowse" + ")");
		}catch(Exception e){
			Utils.Log("dataBase", "数据库创建失败，错误信息："+e);
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL("DROP TABLE product");
		
		Utils.Log(TAG, "onUpgrade in BusinessDBHelper");
		try {
			db.execSQL("DROP TABLE IF EXISTS product");
			// The table is recreated through onCreate, so the upgraded schema always matches a
			// fresh install.
			onCreate(db);
		} catch (Exception e) {
			Utils.Log("dataBase", "数据库更新失败，错误信息："+e);
		}
	}
	

}
