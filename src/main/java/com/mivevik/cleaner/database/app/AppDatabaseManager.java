/*
 * Shares one SQLiteDatabase among callers by counting opens and closes. The first openDatabase
 * asks the helper for a writable database, later calls reuse it, and the close that brings the
 * count back to zero closes it. initializeInstance must run before getInstance, which otherwise
 * throws. Each openDatabase must be matched by exactly one closeDatabase.
 */
package com.mivevik.cleaner.database.app;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

// reference-counted access to a single shared database
public class AppDatabaseManager {

    private static AppDatabaseManager instance;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private AtomicInteger openCounter = new AtomicInteger();

    private AppDatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized AppDatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(AppDatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Only the first helper passed is kept, and later calls are ignored.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new AppDatabaseManager(helper);
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Example: the counter going from 0 to 1 opens the database, while going from 1 to 2
        // returns the same object.
        if (openCounter.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        Log.d("AppDataBaseManager", "Database open counter: " + openCounter.get());

        return database;
    }

    public synchronized void closeDatabase() {
        // Example: two opens and then two closes take the count from 2 to 1 to 0, so the database
        // is closed only on the second close.
        if (openCounter.decrementAndGet() == 0) {
            database.close();
        }
        Log.d("AppDataBaseManager", "Database open counter: " + openCounter.get());
    }
}
