/*
 * Creates and upgrades scan_db.db at schema version 3, which holds a scan_result table and a
 * white_apps table. onCreate builds both tables on a fresh file, and onUpgrade adds only what an
 * older version lacks. getWritableDatabase deletes and recreates the file when it cannot be
 * opened.
 */
package com.mivevik.cleaner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScanDatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    private SQLiteDatabase mWritableDb;

    public ScanDatabaseHelper(Context context) {
        super(context, "scan_db.db", null, 3);
        this.context = context;
    }

    /**
     * Returns false instead of throwing when ALTER TABLE fails, for example when the column
     * already exists, so the upgrade carries on.
     */
    private boolean addColumn(SQLiteDatabase db, String tableName, String columnName,
            String columnType) {
        boolean ret = true;
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(tableName).append(" ADD ").append(columnName);
        sb.append(" ").append(columnType);
        try {
            db.execSQL(sb.toString());
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The column order here is the schema a new file gets. An existing file gains app_pri only
     * through onUpgrade.
     */
    public void createScanResultTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("scan_result").append("(");
        sb.append("pkg_name TEXT,");
        sb.append("app_name TEXT,");
        sb.append("app_path TEXT,");
        sb.append("virus_name TEXT,");
        sb.append("virus_type INTEGER,");
        sb.append("last_time INTEGER,");
        sb.append("eng_type INTEGER,");
        sb.append("app_type INTEGER,");
        sb.append("kval_ver INTEGER,");
        sb.append("app_pri INTEGER");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    public void createWhiteAppsTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("white_apps").append("(");
        sb.append("pkg_name TEXT,");
        sb.append("app_type INTEGER,");
        sb.append("app_pri INTEGER");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * A failed open deletes scan_db.db, losing stored scan results and white apps, then retries
     * once. A second failure is thrown to the caller.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Recreate the database file if it cannot be opened
        try {
            mWritableDb = super.getWritableDatabase();
        } catch (Exception e) {
            context.deleteDatabase("scan_db.db");
            mWritableDb = super.getWritableDatabase();
        }
        return mWritableDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createScanResultTable(db);
        createWhiteAppsTable(db);
    }

    /**
     * The steps add up by version. From version 1 both run, adding app_pri and creating
     * white_apps; from version 2 only white_apps is created. IF NOT EXISTS keeps the table step
     * harmless when the table is already there.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            addColumn(db, "scan_result", "app_pri", "INTEGER");
        }
        if (oldVersion < 3) {
            createWhiteAppsTable(db);
        }
    }

}
