/*
 * Prompt subclass for one apk item. It reads size, name, package name and a file list from the
 * extras, shows the package icon and a message with the name and formatted size, and on clean-up
 * deletes every listed file off the main thread. It then reports the size back through the host
 * MonitorInstallAppActivity's result dialog. The click and dismiss hooks are left empty.
 */
package com.mivevik.cleaner.activity.moniter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.mivevik.cleaner.cache.ImageLoader;
import com.mivevik.cleaner.util.FileUtils;
import com.mivevik.cleaner.util.SizeFormatter;
import com.smarttap.allcleaner.R;

import java.util.ArrayList;

public class UselessApkMonitor extends MonitorDialog {


    public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    private ArrayList<String> filePaths;
    private String packageName;
    private long size;
    private String name;

    @Override
    protected String getMessage() {
        return activity.getString(R.string.install_uselessapk_des, name, SizeFormatter.formatBytesScaled(size, 2));
    }

    @Override
    protected void onPositiveClick() {

    }

    @Override
    protected void onNegativeClick() {

    }

    @Override
    protected void runClean(final Activity activity) {
        // A null or empty list ends here, with no task and no result dialog.
        if (filePaths == null || filePaths.size() == 0) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Files are deleted one at a time and the results are not checked. The reported
                // size comes from the extras, not from what was actually removed.
                for (String p : filePaths) {
                    FileUtils.deleteFile(p);
                }
                return null;
            }

            // The cast needs the host to be MonitorInstallAppActivity, which is the only place
            // this monitor is created.
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                ((MonitorInstallAppActivity) activity).showMessageDialog(UselessApkMonitor.this.activity.getString(R.string.unistall_release, SizeFormatter.formatBytesScaled(size, 2)));
            }
        }.execute();
    }

    @Override
    protected void onDismissed() {

    }

    @Override
    protected void readArguments(Bundle extras) {
        // size defaults to 0 when missing; the other fields may be null.
        size = extras.getLong("size", 0);
        name = extras.getString("name");
        packageName = extras.getString("pkgname");
        filePaths = extras.getStringArrayList("filelist");
    }

    @Override
    protected void loadIcon(ImageView iconView) {
        ImageLoader.getInstance().load(iconView, packageName, ImageLoader.ImageSource.INSTALLED_APK);
    }
}
