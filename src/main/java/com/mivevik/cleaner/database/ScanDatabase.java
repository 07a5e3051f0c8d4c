/*
 * Shares one open scan database among callers by reference count. acquire opens it on first use
 * and counts each caller, release closes it when the count returns to zero, and the next acquire
 * opens it again. Row writes lock on the instance, so white list inserts and deletes do not
 * interleave.
 */
package com.mivevik.cleaner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.process.ScanResultItem;

import java.util.concurrent.atomic.AtomicInteger;

public class ScanDatabase {

    private static ScanDatabase instance;

    private static AtomicInteger refCount;

    private SQLiteDatabase database;

    private ScanDatabase(Context context) {
        Log.i("scan_db", "ScanengDatabase----init");
        database = new ScanDatabaseHelper(context).getWritableDatabase();
    }

    /**
     * The database is always built from the application instance, which must already be set. Every
     * acquire must be matched by exactly one release, or the connection stays open or closes too
     * early.
     */
    public static synchronized ScanDatabase acquire(Context context) {
        if (instance == null) {
            instance = new ScanDatabase(SecurityApplication.getInstance());
            refCount = new AtomicInteger();
        }
        refCount.getAndIncrement();
        return instance;
    }

    public void release() {
        // Locks the class, as acquire does, so the last release and a new acquire never overlap.
        synchronized (ScanDatabase.class) {
            if (refCount.decrementAndGet() == 0) {
                if (database != null) {
                    Log.i("scan_db", "closeDb");
                    database.close();
                    database = null;
                    instance = null;
                }
            }
        }
    }

    /**
     * Maps the item's name, progress and count to pkg_name, app_type and app_pri. Returns false
     * for a null item or when insert returns -1.
     */
    public boolean insertWhiteApp(ScanResultItem item) {
        synchronized (this) {
            if (item == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("pkg_name", item.getName());
            values.put("app_type", item.getProgress());
            values.put("app_pri", item.getCount());
            return database.insert("white_apps", null, values) != -1;
        }
    }

    /**
     * Returns true only when exactly one row matched. An empty name, zero or several matching
     * rows, or a thrown error all give false.
     */
    public boolean deleteByPackage(String tableName, String name) {
        synchronized (this) {
            if (!TextUtils.isEmpty(name)) {
                try {
                    int delete = database.delete(tableName, "pkg_name=?",
                            new String[] {
                                    name
                            });
                    if (delete == 1) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
            return false;
        }
    }

}
