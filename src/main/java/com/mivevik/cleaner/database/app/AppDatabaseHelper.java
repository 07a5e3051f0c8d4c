/*
 * Defines the SQLite helper for app_manager.db at schema version 1. Its onCreate builds the
 * apps_in_device table that AppManager's insert, update and delete calls read and write. Because
 * pkgName is UNIQUE, a second insert for the same package fails instead of adding a row.
 */
package com.mivevik.cleaner.database.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "app_manager.db";
    private Context context;

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append("apps_in_device")
                .append("(")
                .append("id" + " INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("pkgName" + " TEXT UNIQUE,")
                .append("label" + " TEXT")
                .append(")");
        // This runs only when the database file is first created, and IF NOT EXISTS keeps it
        // harmless if the table is already there.
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
