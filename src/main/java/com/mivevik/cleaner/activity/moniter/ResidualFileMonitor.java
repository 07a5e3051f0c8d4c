/*
 * Prompt subclass that offers to clean one path given in the extras. It reads size, name and path,
 * and shows a message with the formatted size and the name. On clean-up it wraps the path in a
 * ResidualJunk and hands it to QueueTask.processItem off the main thread, then reports the size
 * through the host MonitorUnistallAppActivity's result dialog. The click and dismiss hooks do
 * nothing here.
 */
package com.mivevik.cleaner.activity.moniter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.clean.task.QueueTask;
import com.mivevik.cleaner.util.SizeFormatter;
import com.smarttap.allcleaner.R;

public class ResidualFileMonitor extends MonitorDialog {

    private String appName;
    private String path;
    private long size;

    @Override
    protected String getMessage() {
        return activity.getString(R.string.uninstall_residual_des, SizeFormatter.formatBytesScaled(size, 2), appName);
    }

    @Override
    protected void onPositiveClick() {

    }

    @Override
    protected void onNegativeClick() {

    }

    @Override
    protected void runClean(final Activity activity) {
        // A null or empty path skips clean-up entirely, so no task runs and no result dialog
        // appears.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ResidualJunk junk = new ResidualJunk();
        junk.setTitle(path);
        new AsyncTask<ResidualJunk, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(ResidualJunk... params) {
                if (params != null && params.length != 0) {
                    ResidualJunk jk = params[0];
                    // A new QueueTask processes this single item, and its outcome is not checked.
                    new QueueTask<ResidualJunk>().processItem(jk);
                }
                return null;
            }

            // The cast needs the host to be MonitorUnistallAppActivity, which is the only place
            // this monitor is created. The reported size is the one read from the extras.
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                ((MonitorUnistallAppActivity) activity).showMessageDialog(ResidualFileMonitor.this.activity.getString(R.string.unistall_release, SizeFormatter.formatBytesScaled(size, 2)));
            }
        }.execute(junk);
    }

    @Override
    protected void onDismissed() {

    }

    @Override
    protected void readArguments(Bundle extras) {
        // size defaults to 0 when missing; name and path may be null.
        size = extras.getLong("size", 0);
        appName = extras.getString("name");
        path = extras.getString("path");
    }

}
