/*
 * Reads, inserts and deletes rows of the t_junk_locked table, which record whether a scan item is
 * checked, and serializes these calls on one lock object. A row is matched by its filepath when a
 * path is given, and by its numeric id otherwise. Each call opens the database through
 * JunkDatabaseManager and returns null or false when no database comes back. cursorToItem maps a
 * row onto a JunkStats: id goes into count, status into total and filepath into label.
 */
package com.mivevik.cleaner.database.junk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mivevik.cleaner.clean.JunkStats;

public class JunkCheckedDao {
	/**
	 * Guards queryItem, insertItem and deleteItem so that only one of them uses the table at a
	 * time on this object.
	 */
	protected Object lock = new Object();
	protected final JunkStats queryItem(int descId, String path) {
		synchronized (lock) {
			String where = null;
			String arg = null;
			// Example: queryItem(-1024, null) matches id = -1024, while queryItem(-1, somePath)
			// matches on filepath and ignores the id.
			if(TextUtils.isEmpty(path)){
				where = "id" + "=?";
				arg = String.valueOf(descId);
			}else{
				where = "filepath" + "=?";
				arg = path;
			}
			SQLiteDatabase db = JunkDatabaseManager.getInstance().openDatabase();
			if (db == null) {
				return null;
			}
			Cursor cursor = null;
			try {
				cursor = db.query("t_junk_locked", 
						new String[] { 
						"id",
						"type",
						"filepath",
						"status", }, 
						where, new String[] { arg },
						null, null, null);
				// Only the first matching row is read, and the cursor is closed in the finally
				// block whatever the outcome.
				return cursorToItem(cursor);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null)
					try {
						cursor.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					} catch (Error err) {
						err.printStackTrace();
					}
				JunkDatabaseManager.getInstance().closeDatabase();
			}
			return null;
		}
	}
	
	protected JunkStats cursorToItem(Cursor cursor) {
		if (cursor == null)
			return null;
		JunkStats stats = null;
		try {
			// An empty result gives null. The type falls back to 0 when its column is absent.
			if (cursor.getCount() <= 0) {
				return null;
			} else if (cursor.moveToNext()) {
				int pos = cursor.getColumnIndex("type");
				stats = new JunkStats(pos > -1 ? cursor.getInt(pos) : 0);
				pos = cursor.getColumnIndex("id");
				if(pos > -1)
					stats.setCount(cursor.getInt(pos));
				pos = cursor.getColumnIndex("status");
				if(pos > -1)
					stats.setTotal(cursor.getInt(pos));
				pos = cursor.getColumnIndex("filepath");
				if(pos > -1)
					stats.setLabel(cursor.getString(pos));
				return stats;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// a partly read item is still returned
		return stats;
	}
	
	/**
	 * Stores one row: count as id, label as filepath and total as status. Reports whether the
	 * insert succeeded.
	 */
	protected boolean insertItem(JunkStats stats) {
		synchronized (lock) {
			SQLiteDatabase db = JunkDatabaseManager.getInstance().openDatabase();
			if (db == null) {
				return false;
			}
			try {
				ContentValues values = new ContentValues();
				values.put("id", stats.getCount());
				values.put("filepath", stats.getLabel());
				values.put("status", stats.getTotal());
				return db.insert("t_junk_locked", null, values) != -1;
			} finally {
				JunkDatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	
	protected final boolean deleteItem(int descId, String label ) {
		synchronized (lock) {
			String where = null;
			String arg = null;
			if(TextUtils.isEmpty(label)){
				where = "id" + "=?";
				arg = String.valueOf(descId);
			}else{
				where = "filepath" + "=?";
				arg = label;
			}

			SQLiteDatabase db = JunkDatabaseManager.getInstance().openDatabase();
			if (db == null) {
				return false;
			}

			try {
				// Success means exactly one row was removed. Zero matches, or several rows sharing
				// the same id or path, give false.
				if (db.delete("t_junk_locked", where, new String[] { arg }) == 1) {
					return true;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			} catch (Throwable th) {
				return false;
			} finally {
				JunkDatabaseManager.getInstance().closeDatabase();
			}
			return false;
		}
	}
}
