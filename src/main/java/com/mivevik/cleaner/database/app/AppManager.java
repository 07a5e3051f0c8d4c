/*
 * Keeps the apps_in_device table and an in-memory list in step with installed packages.
 * loadInstalledApps asks the application's PackageManager for installed applications and sorts
 * them by display name. It keeps user apps, plus system apps that have been updated.
 * addAppByPackage, removeApp and refreshApp insert, delete or relabel a single package row under
 * one shared lock. insertApp, updateApp and deleteApp each open through AppDatabaseManager and
 * close in a finally block, which keeps the open counter balanced even when the query throws.
 */
package com.mivevik.cleaner.database.app;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivevik.cleaner.SecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppManager {

    public static AppManager instance = null;

    /**
     * This list is reused across calls: loadInstalledApps clears and refills it and returns this
     * same object. A list returned earlier therefore changes on the next load.
     */
    private List<AppEntry> appList = new ArrayList<AppEntry>();

    /**
     * Set by loadInstalledApps and read by toAppEntry, so toAppEntry depends on a load having run
     * first.
     */
    private PackageManager pm;

    /**
     * This static lock serializes addAppByPackage, removeApp and refreshApp across threads.
     */
    private static final Object lock = new Object();

    private AppManager() {

    }

    private AppEntry toAppEntry(ApplicationInfo info) {
        AppEntry appEntry = new AppEntry();
        appEntry.setLabel(info.loadLabel(pm).toString());
        appEntry.setPkgName(info.packageName);
        return appEntry;
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addPackage(PackageInfo info) {
        // The label comes from installedPackageManager, which is set when the object is
        // constructed, not from pm.
        String name = info.applicationInfo.loadLabel(installedPackageManager).toString();
        AppEntry appEntry = new AppEntry();
        appEntry.setLabel(name);
        appEntry.setPkgName(info.packageName);

        insertApp(appEntry);
    }

    public boolean insertApp(AppEntry app) {
        try {
            SQLiteDatabase db = AppDatabaseManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("pkgName", app.getPkgName());
            values.put("label", app.getLabel());
            // insert returns -1 when no row is added, for example when the package name is already
            // stored, because pkgName is UNIQUE.
            if (db.insert("apps_in_device", null, values) == -1)
                return false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppDatabaseManager.getInstance().closeDatabase();
        }
        return false;
    }

    public boolean updateApp(String pkg) {
        try {
            SQLiteDatabase db = AppDatabaseManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("pkgName", pkg);
            // The label is read again from the package manager. An unknown package throws
            // NameNotFoundException, and the catch turns that into false.
            values.put("label", installedPackageManager.getApplicationInfo(pkg, 0).loadLabel(installedPackageManager).toString());
            // If fewer than one row is updated, the package had no row yet, so false is returned
            // and nothing is inserted.
            if (db.update("apps_in_device", values, "pkgName=?", new String[] {pkg}) < 1)
                return false;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppDatabaseManager.getInstance().closeDatabase();
        }
        return false;
    }

    public List<AppEntry> loadInstalledApps() {

        // apps is the same list as appList, so the clear below also empties it before it is
        // refilled.
        List<AppEntry> apps = appList;
        pm = SecurityApplication.getInstance().getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(installedApps, new ApplicationInfo.DisplayNameComparator(pm));
        appList.clear();
        for (ApplicationInfo installedApp: installedApps) {

            // Example: a preinstalled app that was never updated has FLAG_SYSTEM set and
            // FLAG_UPDATED_SYSTEM_APP clear, so it is skipped. The same app is listed once it has
            // been updated.
            if ((installedApp.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                // system apps are only included once they have been updated
                if ( (installedApp.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ) {
                    apps.add(toAppEntry(installedApp));
                }
            } else {
                apps.add(toAppEntry(installedApp));
            }
        }

        return appList;
    }

    public boolean deleteApp(String pkg) {
        SQLiteDatabase db;
        try {
            db = AppDatabaseManager.getInstance().openDatabase();
            // A package with no row deletes zero rows, and this still counts as success here.
            if (db.delete("apps_in_device", "pkgName=?", new String[] {pkg}) == -1) {
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e("AppManager:err", "" + e);
        } finally {
            AppDatabaseManager.getInstance().closeDatabase();
        }

        return false;
    }

    public List<AppEntry> getApps() {
        // Each call rescans the package manager instead of reading the table.
        return loadInstalledApps();
    }

    /**
     * Initialized along with the object, so SecurityApplication must already be available when
     * getInstance first creates it.
     */
    private PackageManager installedPackageManager = SecurityApplication.getInstance().getPackageManager();
    public void addAppByPackage(String packageName) {
        synchronized (lock) {
            if (packageName != null) {
                PackageInfo info = null;
                try {
                    // An unknown package name is logged and leaves info null, so nothing is
                    // inserted.
                    info = installedPackageManager.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (info != null) {
                    addPackage(info);
                }
            }
        }
    }

    public void removeApp(String packageName) {
        synchronized (lock) {
            if (packageName != null) {
                deleteApp(packageName);
            }
        }
    }

    public void refreshApp(String packageName) {
        synchronized (lock) {
            if (packageName != null) {
                updateApp(packageName);
            }
        }
    }
}
