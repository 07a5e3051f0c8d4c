/*
 * Opens the bundled cleaner rule database once per open/close cycle and answers lookups against
 * its cache, adv_folder, cache_regular and residual tables. getInstance must run before any static
 * query, because the queries read the static database field that the constructor fills. Without a
 * database they hit a caught exception and return null. Each query returns a cursor already moved
 * to its first row, or null when nothing matched or the query failed, and the caller must close
 * it. close clears both the database and the instance, so the next getInstance opens the file
 * again.
 */
package com.mivevik.cleaner.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.util.AssetCopier;
import com.mivevik.cleaner.util.FileUtils;
import com.mivevik.cleaner.util.HashUtils;
import com.mivevik.cleaner.util.CleanerPrefs;

import java.io.File;
import java.io.IOException;

/**
 * Cleaner rule database, copied from the assets on first use.
 */
public class CacheDatabase {

	private static Context context = null;
	private static volatile SQLiteDatabase database = null;

	public static volatile CacheDatabase instance = null;
	
	private CacheDatabase() {
		
		context = SecurityApplication.getInstance();
		
		if (database == null) {
			
			String dbPath = FileUtils.getDatabasePath();
			File dbFile = new File(dbPath);
			// A failed copy leaves no file behind and opens an empty in-memory database instead,
			// so the next open after close() copies again. Queries against its missing tables are
			// caught and return null.
			if (!dbFile.exists()) {
				try {
					AssetCopier.copyAsset("cycleanbases",
							FileUtils.ensureTrailingSeparator(context
									.getFilesDir().getAbsolutePath())
									+ "cycleanbases.db");
				} catch (IOException e) {
					e.printStackTrace();
					dbFile.delete();
					dbPath = ":memory:";
				}
			}
			
			// CREATE_IF_NECESSARY lets the open succeed even when no file exists at dbPath, and
			// NO_LOCALIZED_COLLATORS skips the locale collator setup.
			database = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS
							| SQLiteDatabase.CREATE_IF_NECESSARY);
			initIndexes();
		}
	}
	
	/**
	 * Matches pkgname against the HashUtils-encoded hash of the name rather than the plain name,
	 * unlike queryRegularCache.
	 */
	public static Cursor queryCache(String packageName, int type) {
		Cursor cursor = null;
		try {
			cursor = database.query("cache", null,
					"pkgname=? and type=? ORDER BY pkgname DESC", 
					new String[] { HashUtils.encodeKey(HashUtils.hashSuffixed(packageName)), String.valueOf(type)},
					null, null, null);
			if (cursor != null) {
				try {
					if (!cursor.moveToFirst()) {
						cursor.close();
						cursor = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public static CacheDatabase getInstance() {
		
		if (instance == null) {
			// The string literal is interned, so this block and close() lock the same object; the
			// second null check stops two racing callers from opening the database twice.
			synchronized ("mLock") {
				if (instance == null) {
					instance = new CacheDatabase();
				}
			}
		}
		
		return instance;
	}
	
	public static Cursor queryAdvFolders() {
		Cursor cursor = null;
		try {
			cursor = database.query("adv_folder", null, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (!cursor.moveToFirst()) {
						cursor.close();
						cursor = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	public static Cursor queryRegularCache(String packageName, int type) {
		Cursor cursor = null;
		try {
			cursor = database.query("cache_regular", null, "pkgname=? and type=?", 
					new String[] { packageName, String.valueOf(type) }, 
					null, null, null);
			if (cursor != null) {
				try {
					if (!cursor.moveToFirst()) {
						cursor.close();
						cursor = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	/**
	 * charAt runs before the try, so a null or empty path throws to the caller instead of
	 * returning null.
	 */
	public static Cursor queryResidual(String path, int type) {
		Cursor cursor = null;

		// Increase the last letter of input.
		char endStringLastLetter = (char) (path.charAt(path.length() - 1) + 1);

		// For example, if the input string is "/mnt/sdcard/android/",
		// The ending string is "/mnt/sdcard/android0".

		// Construct a string array used by SQLiteDatabase#rawQuery()
		String[] selectionArgs = { path, path.substring(0, path.length() - 1)
				+ endStringLastLetter, String.valueOf(type) };
		try {
			// The half-open range from path up to the bumped string selects exactly the rows whose
			// path starts with the given prefix, in ascending order.
			cursor = database.rawQuery("SELECT * FROM residual WHERE "
					+ "path>=? and path<? and type=? ORDER BY path ASC",
					selectionArgs);
			if (cursor == null) {
				return cursor;
			}

			try {
				if (!cursor.moveToFirst()) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	private void initIndexes() {
		if (database != null) {
			createIndexes();
		}
	}
	
	private void createIndexes() {
		try {
			database.execSQL("CREATE INDEX IF NOT EXISTS ia_cache ON cache(pkgname)");
			database.execSQL("CREATE INDEX IF NOT EXISTS ia_residual ON residual(path)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// The flag is cleared only after both REINDEX statements succeed, so a failure repeats the
		// reindex on the next open.
		if (CleanerPrefs.needUpdateDbIndex()) {
			try {
				database.execSQL("REINDEX ia_cache");
				database.execSQL("REINDEX ia_residual");
				CleanerPrefs.setNeedUpdateDbIndex(false);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Always returns true, even when nothing was open.
	 */
	public boolean close() {
		
		synchronized ("mLock") {
			if (database != null && database.isOpen()) {
				database.close();
				database = null;
				instance = null;
			}
		}
		
		return true;
	}
	
}
