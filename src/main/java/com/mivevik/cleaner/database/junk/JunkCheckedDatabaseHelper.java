/*
 * Opens junk_checked_db.db at version 1, whose t_junk_locked table has no key or uniqueness
 * constraint. Only the callers keep duplicate rows for an id or path out. getWritableDatabase
 * swallows every failure. On an SQLException it deletes the database file and opens a fresh one,
 * which loses the stored states. If that retry also fails, or any other error occurs, it returns
 * null.
 */
package com.mivevik.cleaner.database.junk;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 存放垃圾清理app缓存相关
 * 屏蔽列表+选中状态
 */
public class JunkCheckedDatabaseHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "junk_checked_db.db";

	private static final int DATABASE_VERSION = 1;
	private Context context;

	public JunkCheckedDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
		} catch (SQLException se) {
			// drop the broken database file and try once more
			try {
				context.deleteDatabase(DATABASE_NAME);
				db = super.getWritableDatabase();
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
		} catch (Throwable th) {
		}
		return db;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ")
			.append("t_junk_locked")
			.append("(")
			.append("id" + " INTEGER,")
			.append("type" + " INTEGER,")
			.append("filepath" + " TEXT,")
			.append("status" + " INTEGER")
			.append(")");
		// The columns id, type, filepath and status are the names that JunkCheckedDao queries and
		// writes.
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
