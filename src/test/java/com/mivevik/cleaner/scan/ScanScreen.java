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
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivevik.cleaner.activity.FragmentLoaderActivity;
import com.smarttap.allcleaner.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The clean screen as the app opens it, over files placed on external storage. */
public class ScanScreen {

    public static File place(String path, int bytes) throws IOException {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    public static void install(String pkg, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cacheSize;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /** Starts the clean screen and runs the looper until the scan has finished. */
    public static FragmentActivity open() throws InterruptedException {
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        FragmentActivity activity = Robolectric.buildActivity(FragmentLoaderActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.tv_bottom_status_text);
        String done = activity.getString(R.string.sys_cache_one_tap_boost);
        for (int i = 0; i < 3000 && !button.getText().toString().startsWith(done); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }

    /** The texts of each row of the result list. */
    public static List<String> rows(FragmentActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.clean_list_lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            rows.add(texts(row, new StringBuilder()).toString());
        }
        return rows;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** MediaStore's files table over the real folders on external storage. */
    public static class MediaFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            addFolders(Environment.getExternalStorageDirectory(), cursor);
            return cursor;
        }
        private static void addFolders(File folder, MatrixCursor cursor) {
            File[] files = folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.isDirectory()) {
                    cursor.addRow(new Object[] {file.getPath()});
                    addFolders(file, cursor);
                }
            }
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
