/*
 * Keeps a SQLite table of package entries for memory cleaning, reached through one shared,
 * reference-counted instance. getInstance opens the database on first use and counts each caller.
 * close releases one count and, at zero, shuts the connection and clears the instance, so each
 * getInstance needs one matching close. refreshWhiteList reads the "process" section from
 * WhiteListLoader and stores installed non-user packages as AppProcessItem rows through addItem.
 * It records the current process name in CleanerPrefs so later calls skip the work. getAllItems
 * rebuilds AppProcessItem objects from the rows, and deleteItem or deleteByPkg remove rows by
 * package name.
 */
package com.mivevik.cleaner.whitelist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.process.PackageFilter;
import com.mivevik.cleaner.process.RunningAppScanner;
import com.mivevik.cleaner.process.WhiteListLoader;
import com.mivevik.cleaner.util.CleanerPrefs;
import com.mivevik.cleaner.util.ProcessUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

public class MemoryWhiteListDb {
	/**
	 * Shared instance, null until the first getInstance and again after the last close.
	 */
	private static MemoryWhiteListDb instance;
	private SQLiteDatabase db;
	/**
	 * Number of getInstance calls not yet matched by close; static because it tracks the single
	 * shared instance.
	 */
	private static AtomicInteger refCount = new AtomicInteger();

	private MemoryWhiteListDb(Context context) {
		MemoryWhiteListOpenHelper openHelper = new MemoryWhiteListOpenHelper(context);
		db = openHelper.getWritableDatabase();
		Log.i("MemoryDb", "memoryWhiteListDb-------mDb:" + db);
	}

	/**
	 * Opens the database only when no instance exists, but counts every call, including ones that
	 * reuse the instance.
	 */
	public static synchronized MemoryWhiteListDb getInstance(Context context) {
		if (instance == null)
			instance = new MemoryWhiteListDb(context);
		refCount.incrementAndGet();
		return instance;
	}

	// Seeds the table from the "process" config once per process name.
    public synchronized static void refreshWhiteList(Context context){
    	ArrayList<String> tempWhiteList = CleanerPrefs.getWhiteList();
        // Prefixing with an empty string turns a null process name into the text "null" rather
        // than a null entry.
        String processName = ""+ ProcessUtils.getCurrentProcessName(context);
        // Once this process name is in the saved list, the method returns before getInstance, so
        // no reference is taken and nothing is read.
        if(tempWhiteList.contains(processName)){
            return;
        }
		Collection<String> whiteList = WhiteListLoader.getInstance().config.getSectionValues("process");
		MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(context);

		ArrayList<JunkItem> memoryWhiteList = db.getAllItems();

        // Rows are added only when the table was empty at the start, so repeated calls do not
        // duplicate entries; only installed, non-user packages from the config become rows.
        if((memoryWhiteList == null || memoryWhiteList.isEmpty()) && whiteList != null && !whiteList.isEmpty()) {
            for (String packageName : whiteList) {
                if (!TextUtils.isEmpty(packageName)) {
                    if (PackageFilter.isInstalled(context, packageName) && !PackageFilter.isUserApp(context, packageName)) {
                        AppProcessItem item = RunningAppScanner.buildAppInfo(context, packageName);
                        if(item != null) {
                        	db.addItem(item);
                        }
                    }
                }
            }
        }
		// Tests the rows read before seeding, so the call that fills an empty table does not save
		// the name; a later call, finding rows, saves it.
		if(memoryWhiteList != null && !memoryWhiteList.isEmpty()) {
			tempWhiteList.add(processName);
			CleanerPrefs.saveWhiteList(context,tempWhiteList);
		}
		// Releases the reference taken by getInstance above.
		db.close();
	}

	/**
	 * Returns null when the database is closed; otherwise one AppProcessItem per row, or an empty
	 * list for an empty table. A column missing from the result leaves its field unset.
	 */
	public ArrayList<JunkItem> getAllItems() {
		Cursor cursor = null;
		if (db != null) {
			cursor = db.query("memory_white_list", null, null, null, null, null, null);
		}
		ArrayList<JunkItem> whiteList = null;
		AppProcessItem processItem = null;
		if (cursor != null) {
			whiteList = new ArrayList<JunkItem>();
			while (cursor.moveToNext()) {
				processItem = new AppProcessItem();
				if (-1 != (cursor.getColumnIndex("pkg_name"))) {
					String packageName = cursor.getString(cursor.getColumnIndex("pkg_name"));
					processItem.setPackageName(packageName);
				}
				if (-1 != cursor.getColumnIndex("label")) {
					String label = cursor.getString(cursor.getColumnIndex("label"));
					processItem.setLabel(label);
				}
				if (-1 != cursor.getColumnIndex("type")) {
					int restartable = cursor.getInt(cursor.getColumnIndex("type"));
					// Only a stored 1 means restartable; 0 or any other number gives false.
					if(restartable == 1) {
						processItem.setRestartable(true);
					}else
						processItem.setRestartable(false);
				}
				if (-1 != cursor.getColumnIndex("size")) {
					long ramSize = cursor.getLong(cursor.getColumnIndex("size"));
					processItem.setSize(ramSize);
				}

				whiteList.add(processItem);
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return whiteList;
	}

	/**
	 * Stores restartable as 1 or 0, the form getAllItems turns back into a boolean; a null item or
	 * a failed insert gives false.
	 */
	public synchronized boolean addItem(AppProcessItem junkItem) {
		boolean succeed = false;
		if (junkItem != null) {
			ContentValues cv = new ContentValues();
			cv.put("pkg_name", junkItem.getPackageName());
			cv.put("label", junkItem.getLabel());
			cv.put("size", junkItem.getSize());
			cv.put("type", junkItem.isRestartable()?1:0);

			succeed = db.insert("memory_white_list", null, cv) != -1;
		}
		return succeed;
	}

	/**
	 * Removes every row with this package name; exceptions from the delete are swallowed.
	 */
	public synchronized boolean deleteByPkg(String packageName){
		if(packageName == null || "".equals(packageName) || db == null ){
			return false;
		}
		try {
			db.delete("memory_white_list", "pkg_name=?", new String[] { packageName });
		} catch (Exception e) {
		}

		return false;
	}

	public void close() {
		// Locks the class, as getInstance does, so the last close and a new getInstance never overlap.
		synchronized (MemoryWhiteListDb.class) {
			// Example: two holders give a count of 2; the first close leaves 1 and the database
			// open, and the second reaches 0 and closes it.
			int res = refCount.decrementAndGet();
			if (res == 0) {
				if (db != null) {
					Log.i("CleanerDb", "closeDb");
					db.close();
					db = null;
					instance = null;
				}
			}
		}
	}

	/**
	 * Matches on package name alone, so every row for that package goes; true only if at least one
	 * row was removed.
	 */
	public synchronized boolean deleteItem(AppProcessItem appProcessItem) {
		boolean succeed = false;
		if (appProcessItem != null && db != null) {
			try {
				succeed = db.delete("memory_white_list", "pkg_name=?", new String[] { appProcessItem.getPackageName() }) > 0;
			} catch (Exception e) {
			}
		}
		return succeed;
	}
}
