/*
 * Creates and opens white_list.db at schema version 1, holding the one white_list table that
 * WhiteListDb uses. Every row needs a style, and the other columns may be null. onCreate runs only
 * when the file is first made, and onUpgrade does nothing.
 */
package com.mivevik.cleaner.whitelist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WhiteListOpenHelper extends SQLiteOpenHelper {
	public WhiteListOpenHelper(Context context) {
		super(context, "white_list.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer ddl = new StringBuffer();
		ddl.append("CREATE TABLE IF NOT EXISTS white_list").append("(")		 // 白名单
		   .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")					 // ID
		   .append("style TEXT NOT NULL,")						  			 // 类型
		   .append("pkg_name TEXT,")  		  								 // 所属包名
		   .append("path TEXT ,")   										 // 路径
		   .append("type TEXT ,")
		   .append("label TEXT ,")
		   .append("desc TEXT ,")
		   .append("desc_id INTEGER ")
		   .append(")");
		db.execSQL(ddl.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
