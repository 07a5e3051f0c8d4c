/*
 * Shares one database from the junk-checked helper among callers by counting opens and closes. The
 * first open, or any open while no database is held, asks the helper for one, and the close that
 * takes the counter to zero closes it. initialize must run before getInstance, which otherwise
 * throws. Only the first helper passed is kept.
 */
package com.mivevik.cleaner.database.junk;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class JunkDatabaseManager {

    private static JunkDatabaseManager instance;
    private static JunkCheckedDatabaseHelper helper;
    private SQLiteDatabase database;
    private AtomicInteger openCounter = new AtomicInteger();

    public static synchronized JunkDatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(JunkDatabaseManager.class.getSimpleName() +
                    " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    public static synchronized void initialize(JunkCheckedDatabaseHelper scanDatabaseHelper) {
        if (instance == null) {
            instance = new JunkDatabaseManager();
            helper = scanDatabaseHelper;
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter.incrementAndGet() == 1 || database == null) {
            // The helper returns null when it cannot open or recreate the file, and callers then
            // receive null. The next open tries again.
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // A null database is skipped, so the counter can still reach zero without a close call.
        if (openCounter.decrementAndGet() == 0 && database != null) {
            database.close();
        }
    }
}
