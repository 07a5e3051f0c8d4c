/*
 * Test helpers for the clean screen. place and install prepare files on external storage and
 * installed packages. open resets process-wide caches, opens the screen the way the app does, and
 * polls the main looper until the finished label appears. rows, row and label read the
 * ExpandableListView back as text, taking header or child fields depending on which layout is
 * visible. MediaFiles answers the media provider's queries by listing every folder under external
 * storage.
 */
package com.mivevik.cleaner.scan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivevik.cleaner.activity.FragmentLoaderActivity;
import com.mivevik.cleaner.adapter.JunkScanAdapter;
import com.mivevik.cleaner.apps.InstalledAppCache;
import com.mivevik.cleaner.database.junk.JunkCheckedDatabaseHelper;
import com.mivevik.cleaner.database.junk.JunkCheckedManager;
import com.mivevik.cleaner.database.junk.JunkDatabaseManager;
import com.smarttap.allcleaner.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The clean screen as the app opens it, over files placed on external storage. */
public class ScanScreen {

    /** Writes a file of the given size; a relative path is taken from the external storage root. */
    public static File place(String path, int bytes) throws IOException {
        // Mounted on every call, so placing a file works before a test sets the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A leading slash means an absolute path; anything else is relative, so "Download/old.apk"
        // lands in the Download folder of external storage.
        File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds that many zero bytes, so its length equals bytes; 0 gives an empty
            // file.
            out.write(new byte[bytes]);
        }
        return file;
    }

    public static void install(String pkg, String label, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED marks the package as installed for code that filters on that flag.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cacheSize;
        // Adding the package with stats makes the shadow package manager report cacheSize as its
        // cache, which the scan lists as system cache.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /** Starts the clean screen and runs it until the scan has finished. */
    public static FragmentActivity open() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Process-wide caches from earlier tests: the installed apps, the tick store and its writer thread.
        ReflectionHelpers.setStaticField(InstalledAppCache.class, "instance", ReflectionHelpers.callConstructor(InstalledAppCache.class));
        ReflectionHelpers.setStaticField(JunkDatabaseManager.class, "instance", null);
        JunkDatabaseManager.initialize(new JunkCheckedDatabaseHelper(app));
        JunkCheckedManager.instance = null;
        // Registers MediaFiles under the "media" authority that MediaStore URIs use, so file
        // queries reach it.
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        FragmentActivity activity = Robolectric.buildActivity(FragmentLoaderActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.tv_bottom_status_text);
        String done = activity.getString(R.string.sys_cache_one_tap_boost);
        // The scanners run on their own thread and post to the main one.
        for (int i = 0; i < 3000 && !button.getText().toString().startsWith(done); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // A further second lets the last posted list updates reach the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /** Waits for the app's own threads and the tick writer, then lets the screen catch up. */
    public static void settle() throws InterruptedException {
        // Joins only threads whose own class is in the app's package, so plain Thread instances
        // and framework threads are not waited on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.mivevik.cleaner.")) {
                thread.join(10000);
            }
        }
        // The tick store's work looper is idled separately because it is not the main looper.
        shadowOf(JunkCheckedManager.getInstance(null).getWorkHandler().getLooper()).idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * "title size" of each row of the result list, as the rows on screen show them. Running apps come from the
     * host's /proc under Robolectric, so the memory group is left out.
     */
    public static List<String> rows(FragmentActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.clean_list_lv);
        List<String> rows = new ArrayList<>();
        // getChildCount covers only rows that currently have views, which is why JunkScanTest uses
        // a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            String label = label(list.getChildAt(i));
            if (label != null && !label.startsWith(activity.getString(JunkScanAdapter.groupTitles[0]) + " ")) {
                rows.add(label);
            }
        }
        return rows;
    }

    /** The row on screen with this title. */
    public static View row(FragmentActivity activity, String title) {
        ExpandableListView list = activity.findViewById(R.id.clean_list_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            String label = label(list.getChildAt(i));
            // The trailing space keeps a title from matching a row whose title merely begins with
            // it.
            if (label != null && label.startsWith(title + " ")) {
                return list.getChildAt(i);
            }
        }
        // The message lists the rows present, so a missing title is easy to compare.
        throw new AssertionError(title + " not in " + rows(activity));
    }

    private static String label(View row) {
        if (row.findViewById(R.id.header_layout) == null) {
            return null; // the scanning list, kept when nothing was found
        }
        // Group rows show the header layout and use the head_ fields; child rows use
        // junk_sort_label and junk_size.
        boolean header = row.findViewById(R.id.header_layout).getVisibility() == View.VISIBLE;
        return text(row, header ? R.id.head_junk_sort_label : R.id.junk_sort_label) + " "
                + text(row, header ? R.id.head_junk_sort_status : R.id.junk_size);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** MediaStore's files table, over the real folders on external storage. */
    public static class MediaFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single _data column of folder paths, whatever the
            // projection, selection or order.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            addFolders(Environment.getExternalStorageDirectory(), cursor);
            return cursor;
        }
        private static void addFolders(File folder, MatrixCursor cursor) {
            // Depth-first: each folder is added before the folders inside it; plain files are not
            // listed.
            for (File file : folder.listFiles()) {
                if (file.isDirectory()) {
                    cursor.addRow(new Object[] {file.getPath()});
                    addFolders(file, cursor);
                }
            }
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Writes are accepted and change nothing.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
