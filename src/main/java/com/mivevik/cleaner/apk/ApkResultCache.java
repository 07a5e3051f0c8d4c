/*
 * Runs an ApkScanTask on external storage and collects each ApkInfo it reports with code 4. When
 * the task signals its end, the code drops archives listed under the style whitelist, groups the
 * rest by package name and hands the list for the one chosen package to a ResultListener. The
 * constructor records whether storage is mounted at that moment, and startScan does nothing if it
 * was not. All collection and delivery happen inside the scan listener callbacks.
 */
package com.mivevik.cleaner.apk;

import android.os.Environment;
import android.text.TextUtils;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.ScanListener;
import com.mivevik.cleaner.clean.ScanOptions;
import com.mivevik.cleaner.whitelist.WhiteListDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkResultCache {

    /**
     * Filled by groupByPackage from results; keys are package names, and each list keeps the order
     * in which its archives were found.
     */
    private Map<String, List<ApkInfo>> byPackage = new HashMap<String, List<ApkInfo>>();

    private List<ApkInfo> results = new ArrayList<ApkInfo>();

    private String packageKey;

    private boolean storageMounted = true;

    public ApkResultCache(String pkgKey) {
        this.packageKey = pkgKey;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageMounted = false;
        }
    }

    /**
     * 需要去除style下的安装包
     */
    public void removeStyleApks() {
        WhiteListDb db = WhiteListDb.getInstance(SecurityApplication.getInstance());
        if (db == null) {
            return;
        }
        // Removal uses contains and indexOf with the returned items, so it depends on their
        // equals. The database is closed before the loop because only the returned list is used.
        List<JunkItem> styleApks = db.queryByStyle("style_apk");
        db.close();
        if (styleApks == null || styleApks.size() == 0) {
            return;
        }
        for (JunkItem item : styleApks) {
            if (results.contains(item)) {
                results.remove(results.indexOf(item));
            }
        }
    }

    /**
     * execute blocks until the scan thread is joined. The listener is therefore called, if at all,
     * before startScan returns.
     */
    public void startScan(final ResultListener listener) {
        if (!storageMounted)
            return;

        ScanOptions options = new ScanOptions();
        
        ApkScanTask scanTask = new ApkScanTask();
        scanTask.setListener(new ScanListener() {
            @Override
            public void onScanUpdate(int percent, int scanType, int junkCount, Object obj) {
            }

            @Override
            public void onScanItem(int scanType, Object obj) {
                switch (scanType) {
                    // Code 4 carries one parsed archive. Code -1 is sent by the task once its walk
                    // and parsing end, and it triggers filtering and delivery.
                    case 4: {
                        // 发现安装包
                        results.add((ApkInfo)obj);
                        break;
                    }
                    case -1: {
                        // 扫描结束
                        removeStyleApks();
                        deliverResults(listener);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        scanTask.execute(options);
    }

    protected List<ApkInfo> getApksForKey() {
        // Null when the key is empty, when nothing was found, or when no archive has this package.
        return byPackage.get(packageKey);
    }

    protected void deliverResults(ResultListener listener) {
        try {
            groupByPackage();
            List<ApkInfo> apkInfo = getApksForKey();
            // The listener is not called for an empty or missing list. Any exception from grouping
            // or from the listener is printed instead of reaching the scan task.
            if (apkInfo != null && apkInfo.size() > 0 && listener != null)
                listener.onResults(apkInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void groupByPackage() {
        // An empty key skips grouping entirely, since only that key's list is ever read.
        if (TextUtils.isEmpty(packageKey) || results.size() == 0) {
            return;
        }
        for (ApkInfo info : results) {
            if (info == null) {
                continue;
            }

            String pkg = info.getPackageName();
            // Archives without a package name, such as those that could not be parsed, are left
            // out of every group.
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }
            if (byPackage.containsKey(pkg)) {
                List<ApkInfo> list = byPackage.get(pkg);
                list.add(info);
                byPackage.put(pkg, list);
            } else {
                List<ApkInfo> list = new ArrayList<ApkInfo>();
                list.add(info);
                byPackage.put(pkg, list);
            }
        }
    }

    public interface ResultListener {

        public void onResults(List<ApkInfo> results);
    }
}
