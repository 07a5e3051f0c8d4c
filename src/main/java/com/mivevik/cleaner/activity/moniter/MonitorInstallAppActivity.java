/*
 * Hosts dialogs about apk packages described by intent extras; the activity sets no content view
 * of its own. The first launch with type "inst_other" shows a single-item UselessApkMonitor
 * prompt. Each later intent delivered through onNewIntent adds another item to installApps and
 * shows a combined dialog that lists every collected item with the summed size. Choosing clean-up
 * deletes all collected file paths on a background thread, then shows a result dialog through
 * showMessageDialog, which also clears the list. Back, cancel and the close icon all finish the
 * activity without a transition animation.
 */
package com.mivevik.cleaner.activity.moniter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevik.cleaner.cache.ImageLoader;
import com.mivevik.cleaner.util.CompatUtils;
import com.mivevik.cleaner.util.FileUtils;
import com.mivevik.cleaner.util.SizeFormatter;
import com.mivevik.cleaner.view.PrimaryDialog.PrimaryDialogBuilder;
import com.mivevik.cleaner.view.SecondaryDialog.SecondaryDialogBuilder;
import com.smarttap.allcleaner.R;

import java.util.ArrayList;
import java.util.List;

public class MonitorInstallAppActivity extends Activity {
    /**
     * Set once onDestroy runs; read by showMessageDialog.
     */
    private boolean isDestroyed;
    /**
     * Result-dialog content, inflated once in onCreate and reused by every showMessageDialog call.
     * Its text view is overwritten each time.
     */
    private RelativeLayout dialogView;

    private boolean isActive = false;

    private static boolean sFlag = false;

    /**
     * Items collected from intent extras, one per delivered intent that has extras. The combined
     * dialog lists and totals them.
     */
    private List<InstallAppInfo> installApps = new ArrayList<InstallAppInfo>();

    private boolean isFinished = false;

    /**
     * Sum computed in showMultipleInstallDialog and reused by uninstallAll for the released-size
     * message. Because uninstallAll is reached only from that dialog, the total always matches the
     * list that was shown.
     */
    private long totalSize;


    private void showMultipleInstallDialog() {
        // Reset before summing so a repeated dialog does not add onto the earlier total. For
        // example, items of 3000000 and 5000000 bytes give 8000000, which
        // SizeFormatter.formatBytesScaled then formats for display.
        totalSize = 0;
        for (InstallAppInfo item : installApps) {
            totalSize += item.size;
        }
        PrimaryDialogBuilder builder = new PrimaryDialogBuilder(MonitorInstallAppActivity.this);
        builder.setContentBackground(R.drawable.tool_content_selectors);
        // Tapping the dialog body finishes this activity and opens the LOAD_FRAGMENT action.
        builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent("com.mivevik.cleaner.action.LOAD_FRAGMENT");
                startActivity(intent);

            }
        });
        builder.setTitle(getString(R.string.app_name));
        builder.setTitleColor(getResources().getColor(R.color.black_color));
        // As in MonitorDialog, the negative slot carries clean-up and the positive slot carries
        // cancel.
        builder.setNegativeButton(getString(R.string.clean_up),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            uninstallAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setPositiveButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        CompatUtils.removeActivityTransition(MonitorInstallAppActivity.this);
                    }
                });
        View view = LayoutInflater.from(MonitorInstallAppActivity.this).inflate(R.layout.dialog_multiple_install, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_multiple_des);
        ListView listView = (ListView) view.findViewById(R.id.lv_multiple_apks);
        // The adapter keeps a reference to installApps itself, so it always reads the current
        // contents of that list.
        InstallAppAdapter listadapter = new InstallAppAdapter(installApps);
        listView.setAdapter(listadapter);
        // The string resource takes the item count and the formatted total. For two items of
        // 3000000 and 5000000 bytes, it receives 2 and the formatted 8000000.
        tv.setText(Html.fromHtml(getString(R.string.multiple_install, installApps.size(), SizeFormatter.formatBytesScaled(totalSize, 2))));
        builder.setCustomView(view);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
                CompatUtils.removeActivityTransition(MonitorInstallAppActivity.this);
            }
        });
        builder.show(false);
    }

    /**
     * Copies all paths into a new list on the main thread first. The background loop therefore
     * never touches installApps, which showMessageDialog clears afterwards.
     */
    public void uninstallAll() {
        final List<String> paths = new ArrayList<String>();
        for (InstallAppInfo item : installApps) {

            // If an item has no "filelist" extra, addAll gets null and throws a
            // NullPointerException. The caller's try block catches it, and no deletion starts.
            paths.addAll(item.filePaths);
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Each path is deleted separately and the results are not checked. The message
                // always reports totalSize as computed for the dialog.
                for (String p : paths) {
                    FileUtils.deleteFile(p);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                String msg = getString(R.string.unistall_release, SizeFormatter.formatBytesScaled(totalSize, 2));
                showMessageDialog(msg);
            }
        }.execute();


    }

    /**
     * Null extras add nothing. Otherwise one item is always added, even when keys are missing:
     * size defaults to 0 and the other fields to null. Items are never de-duplicated, so the same
     * package sent twice is listed and counted twice.
     */
    public void addInstallApp(Bundle extras) {
        if (extras != null) {
            long size = extras.getLong("size", 0);
            String name = extras.getString("name");
            String packageName = extras.getString("pkgname");
            ArrayList<String> paths = extras.getStringArrayList("filelist");
            InstallAppInfo infoItem = new InstallAppInfo();
            infoItem.size = size;
            infoItem.name = name;
            infoItem.packageName = packageName;
            infoItem.filePaths = paths;
            installApps.add(infoItem);
        }
    }

    /**
     * Holder for one item, filled field by field from intent extras in addInstallApp.
     */
    public static class InstallAppInfo {
        public long size;
        public String name;
        public String packageName;
        public ArrayList<String> filePaths;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The close icon on the reused result view finishes this activity without an animation.
        dialogView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.clean_ad_dialog, null);
        ImageView img = (ImageView) dialogView.findViewById(R.id.imageView_delete);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CompatUtils.removeActivityTransition(MonitorInstallAppActivity.this);
            }
        });

        // The launching intent's item is recorded too, so a later onNewIntent lists it alongside
        // the new one.
        addInstallApp(intent.getExtras());


        // Makes this activity follow the orientation of the activity beneath it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        if (intent != null) {
            String type = intent.getStringExtra("MonitorUninstallActivity_type_dlg");
            // Only the "inst_other" type shows a prompt at launch. Any other type leaves the
            // activity with no dialog until a new intent arrives.
            if ("inst_other".equals(type)) {
                UselessApkMonitor monitor = new UselessApkMonitor();
                monitor.show(intent.getExtras(), this, getString(R.string.delete_apk));
            }
        }

        CompatUtils.removeActivityTransition(MonitorInstallAppActivity.this);

    }

    /**
     * Adapter over the shared item list. getItemId always returns 0.
     */
    private class InstallAppAdapter extends BaseAdapter {

        private List<InstallAppInfo> apps;

        public InstallAppAdapter(List<InstallAppInfo> apps) {
            this.apps = apps;
        }


        public InstallAppInfo getAppInfo(int position) {
            return apps.get(position);
        }


        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return getAppInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InstallAppInfo appInfo = getAppInfo(position);
            // Rows are recycled: a new row is inflated only when no convertView is given. Every
            // field is rebound on each call, so a reused row never keeps the previous item's text
            // or icon.
            if (convertView == null) {
                convertView = View.inflate(MonitorInstallAppActivity.this, R.layout.list_multiple_apks_adapter, null);
            }
            final TextView appSizeView = (TextView) convertView.findViewById(R.id.tv_size);
            final TextView appNameView = (TextView) convertView.findViewById(R.id.tv_name);
            final ImageView appIconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            // The icon is requested by package name from the ImageLoader singleton, using the
            // INSTALLED_APK source.
            ImageLoader.getInstance().load(appIconView, appInfo.packageName, ImageLoader.ImageSource.INSTALLED_APK);
            appSizeView.setText(SizeFormatter.formatBytesScaled(appInfo.size, 2));
            appNameView.setText(appInfo.name);
            return convertView;
        }

    }

    public void showMessageDialog(CharSequence message) {
        // The clean-up may end after the screen is gone, whose window then takes no dialog.
        if (isDestroyed) {
            return;
        }
        // The cleaned apps leave the list, so a later install does not list or count them again.
        installApps.clear();
        String msg = message.toString();
        TextView desView = (TextView) dialogView.findViewById(R.id.ad_dialog_text);
        desView.setText(Html.fromHtml(msg));
        SecondaryDialogBuilder builder = new SecondaryDialogBuilder(MonitorInstallAppActivity.this);
        builder.setContentBackground(R.drawable.tool_content_selectors);
        builder.setCustomView(dialogView);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
                CompatUtils.removeActivityTransition(MonitorInstallAppActivity.this);
            }
        });
        Dialog dlg = builder.show(false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

    }

    /**
     * Finishes this activity without an animation, then brings the home screen forward through an
     * ACTION_MAIN intent with the HOME category.
     */
    public void goHome() {
        finish();
        CompatUtils.removeActivityTransition(MonitorInstallAppActivity.this);
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first event of a back press, not repeats from a held key. Returning
        // false after goHome reports the key as not consumed; repeats fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goHome();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        addInstallApp(intent.getExtras());
        showMultipleInstallDialog();
    }
}
