/*
 * Creates and opens memory_white_list.db at schema version 1, holding the one memory_white_list
 * table that MemoryWhiteListDb uses. onCreate runs only when the file is first made; onUpgrade
 * does nothing, so the table keeps this shape.
 */
package com.mivevik.cleaner.whitelist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MemoryWhiteListOpenHelper extends SQLiteOpenHelper {
	public MemoryWhiteListOpenHelper(Context context) {
		super(context, "memory_white_list.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer ddl = new StringBuffer();
		ddl.append("CREATE TABLE IF NOT EXISTS memory_white_list").append("(")
		   .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")					 // ID
		   .append("pkg_name TEXT NOT NULL,")
		   .append("type INTEGER ,")
		   .append("size LONG ,")
		   .append("label TEXT ,")
		   .append("desc TEXT ")
		   .append(")");
		db.execSQL(ddl.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
