/*
 * Runs a residual scan and picks out the leftover entry that belongs to the given target path.
 * startScan drives a ResidualScanner in filter mode 4 on the calling thread. Its listener collects
 * each reported ResidualJunk into items. On the finish event it drops entries equal to residual
 * whitelist items and hands the last entry whose package names contain the encoded target to the
 * callback. When external storage is not mounted at construction, startScan does nothing and the
 * callback is never called.
 */
package com.mivevik.cleaner.clean.model;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.ScanListener;
import com.mivevik.cleaner.clean.ScanOptions;
import com.mivevik.cleaner.whitelist.WhiteListDb;
import com.mivevik.cleaner.util.HashUtils;

import java.util.ArrayList;
import java.util.List;

/********************************************************************************************
 * 功能说明: 残留管理
 ********************************************************************************************/
public class ResidualJunkManager {
    /** 扫描到的残留对象集合 */
    private List<ResidualJunk> items = new ArrayList<ResidualJunk>();
    /** 存储卡是否已挂载 */
    private boolean enabled = true;
    /** 残留匹配文件路径 */
    private String targetPath;
    /** 残留扫描对象 */
    private ResidualScanner scanner;

    /**
     * The mount state is read only once, so a card mounted later does not re-enable scanning for
     * this instance.
     */
    public ResidualJunkManager(String path) {
        targetPath = path;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            enabled = false;
        }
    }

    /**
     * 从已扫描到的残留中去除已加入白名单的项
     */
    public void removeStaleItems() {
        /**
         * 从“白名单”数据库读取
         */
        WhiteListDb wldb = WhiteListDb.getInstance(SecurityApplication.getInstance());
        if (wldb != null) {
            List<JunkItem> junkItems = wldb.queryByStyle("style_residual");
            wldb.close();
            // An empty or null whitelist result leaves items untouched.
            if (junkItems == null || junkItems.size() == 0) return;
            for (JunkItem item : junkItems) {
                // Matching relies on JunkItem.equals. Each whitelist entry removes at most one
                // scanned item, the first equal one in the list.
                if (items.contains(item)) {
                    int index = items.indexOf(item);
                    items.remove(index);
                }
            }
        }
    }

    /**
     * 开始加载残留数据
     */
    public void startScan(final ResidualCallback callback) {
        if (!enabled)
            return;

        final ScanOptions options = new ScanOptions();
        // User id 1 is passed on to the residual database query. Filter mode 4 makes the scanner
        // attach the split package names to each item and turns off its mode-3 skipping of
        // filtered packages and patterns.
        scanner = new ResidualScanner(1);
        scanner.setFilterMode(4);
        scanner.setListener(new ScanListener() {

            @Override
            public void onScanUpdate(int type, int total, int value, Object obj) {

            }

            @Override
            public void onScanItem(int type, Object obj) {
                switch (type) {
                case 300: {
                    // 扫描某个残留
                    if (obj instanceof ResidualJunk) {
                        ResidualJunk junkItem = (ResidualJunk) obj;
                        items.add(junkItem);
                        // getPackageNames is non-null here only because filter mode 4 was set
                        // above.
                        Log.i("AppChangedReceiver", "onReceive =RESIDUAL_ITEM_FOUND="+junkItem.getPath()+"   pkgList="+junkItem.getPackageNames().length);
                    }
                }
                    break;
                case 301: {
                    // 扫描残留结束

                    Log.i("AppChangedReceiver", "onReceive =RESIDUAL_ITEM_FINISH");
                    // Pruning runs before the match is chosen, so an entry equal to a whitelist
                    // item is not handed to the callback.
                    ResidualJunkManager.this.removeStaleItems();
                    if (callback != null) {
                        ResidualJunk item = findMatchingItem();
                        // item is null when no scanned entry matched the target path.
                        callback.onItemReady(item);
                    }
                }
                    break;
                case 302: {
                    // 开始扫描残留
                    Log.i("AppChangedReceiver", "onReceive =RESIDUAL_ITEM_START");
                }
                    break;
                default:
                    break;
                }
            }
        });
        // execute scans synchronously and sends the finish event from a finally block, so the
        // callback fires on this thread before startScan returns, even when the scan throws.
        scanner.execute(options);
    }

    public interface ResidualCallback {
        public void onItemReady(ResidualJunk item);
    }

    /**
     * 获得匹配的残留内容，有多个匹配时取最后一个
     */
    protected ResidualJunk findMatchingItem() {
        // The target path is hashed and encoded once. Each package name of each item is compared
        // with it by exact string equality, and because later matches overwrite matchItem, the
        // last match in scan order wins.
        ResidualJunk matchItem = null;
        final String filepath = HashUtils
                .encodeKey(HashUtils.hashSuffixed(targetPath));
        if (items != null && items.size() > 0) {
            for (ResidualJunk item : items) {
                final String[] pkgnames = item.getPackageNames();
                boolean isCurrentItem = false;
                for (String pkgname : pkgnames) {
                    if (!TextUtils.isEmpty(pkgname) && pkgname.equals(filepath)) {
                        isCurrentItem = true;
                        break;
                    }
                }
                if (isCurrentItem) {
                    matchItem = item;
                }
            }
        }
        return matchItem;
    }
}
