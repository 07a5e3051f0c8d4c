/*
 * Finds per-app cache folders on external storage, then empty folders and thumbnails, and reports
 * each find to the inherited listener. execute runs the three phases in order, checks the
 * CleanTask between them, and sends event 102 before them and 101 after. For each installed
 * package, scanAppCaches gets fixed-path rows and pattern rows from CacheDatabase through
 * collectCacheItems and collectFolderItems. It puts them into one SdCacheGroup and drops paths
 * saved in the white list database. The cancelToken and storageRoot fields are shared state:
 * execute sets cancelToken, and scanAppCaches sets storageRoot before either collector prepends it
 * to database paths.
 */
package com.mivevik.cleaner.junk.cache;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.apps.InstalledAppCache;
import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.ScanListener;
import com.mivevik.cleaner.junk.cache.SdCacheGroup.SdCacheItem;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderScanner;
import com.mivevik.cleaner.scan.filter.HiddenFolderFilter;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailScanner;
import com.mivevik.cleaner.database2.CacheDatabase;
import com.mivevik.cleaner.database.junk.JunkCheckedManager;
import com.mivevik.cleaner.whitelist.WhiteListDb;
import com.mivevik.cleaner.model.IgnoreListGroupModel;
import com.mivevik.cleaner.util.FileUtils;
import com.mivevik.cleaner.util.PathResolver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class JunkScanner extends JunkFilter.BaseJunkFilter {
    /**
     * When bit 0x10 is clear, both collectors ask JunkCheckedManager for each item's checked
     * state; nothing shown changes the starting value 1, so 1 & 0x10 is 0 and the lookup runs.
     */
    private int flags = 1;

    /**
     * Set by execute and polled by every phase and by the recursive directory search; null means
     * the scan can't be cancelled.
     */
    private CleanTask cancelToken = null;

    /**
     * Passed to both CacheDatabase queries to pick which rows apply; set once by the constructor.
     */
    private int scanDepth = 1;
    /**
     * External storage path with no trailing separator, set in scanAppCaches; while it is still
     * null the collectors would build paths starting with the text "null".
     */
    private String storageRoot = null;
    /**
     * Applied to the path column of each fixed-path row in collectCacheItems before storageRoot is
     * prepended.
     */
    private PathResolver helper = new PathResolver();

    public JunkScanner(int depth) {
        scanDepth = depth;
    }

    /**
     * Walks levels-1 directory levels below dir, then tests each directory at that depth against
     * pattern. The test uses the path text after root: with root "/sdcard/a" and levels 2,
     * "/sdcard/a/x/cache" is tested as "/x/cache". Returns null, never an empty list, when nothing
     * matches.
     */
    private ArrayList<File> findMatchingDirs(File root, File dir, String pattern, int levels) {
        ArrayList result = null;
        ArrayList found = new ArrayList();
        int i = 0;
        String children[] = dir.list();
        /*
         * Ill parameter or no sub directory
		 */
        if (children == null || children.length == 0) return result;

        // Checked on entry, so after cancellation each recursive call returns before it descends
        // or matches.
        if (cancelToken != null && cancelToken.isFinished()) {
            return result;
        }

        if (levels > 1) {
			/*
			 * Directory level larger than 1 indicate parameter "pattern" can be
			 * used to match multiple directories
			 */
            for (i = 0; i < children.length; i++) {
                File tmp = new File(FileUtils.ensureTrailingSeparator(dir.getPath()) + children[i]);
                if (tmp.isDirectory()) {
                    ArrayList subMatches = findMatchingDirs(root, tmp, pattern, levels - 1);
                    // Cancellation is tested after the child returns, so that child's matches are
                    // not added and the loop stops; matches from earlier children are still
                    // returned.
                    if (cancelToken != null && cancelToken.isFinished()) {
                        break;
                    }
                    if (subMatches != null)
                        found.addAll(subMatches);
                }
            }
        } else {
			/*
			 * Directory level indicate parameter "pattern" can be used to match
			 * single directory
			 */
            Pattern compiled = null;
            // Levels of 1, 0 or below all take this branch, and the pattern is compiled again on
            // each call that reaches it.
            try {
                // Compile and use regular expression
                compiled = Pattern.compile(pattern);
            } catch (PatternSyntaxException ex) {
            }
            // A bad pattern from the database throws out through collectFolderItems and
            // scanAppCaches. execute catches it, so the rest of the scan is dropped and only 101
            // is reported.
            if (compiled == null) throw new IllegalArgumentException("z.m:\"" + pattern + "\".");

            for (i = 0; i < children.length; i++) {
                File tmp = new File(FileUtils.ensureTrailingSeparator(dir.getPath()) + children[i]);
                if (tmp.isDirectory()) {
                    if (cancelToken != null && cancelToken.isFinished()) {
                        break;
                    }
                    // Only the text after root is matched, and matches() needs the whole remainder
                    // to fit: with root /sdcard/app and pattern /cache.*, /sdcard/app/cache2
                    // leaves /cache2 and matches.
                    Matcher m = compiled.matcher(tmp.toString().substring(root.toString().length()));
                    if (m != null && m.matches()) found.add(tmp);
                }
            }
        }
        if (!found.isEmpty()) result = found;
        return result;
    }

    /**
     * 读取应用的缓存类型
     */
    private void scanAppCaches() {
        // 202 is sent before the white list is opened, so the listener gets it even when the
        // database is unavailable and the method returns at once.
        if (listener != null) listener.onScanItem(202, null);
        WhiteListDb db = WhiteListDb.getInstance(SecurityApplication.getInstance());
        List<String> list = new ArrayList<String>();
        // Without the database nothing else runs: storageRoot stays unset and no package is
        // scanned.
        if (db == null) {
            return;
        }
        // 收集忽略列表中已保存的缓存路径
        try {
            List<JunkItem> allItemList = db.getAllItems();
            List<IgnoreListGroupModel> listGroup = new ArrayList<IgnoreListGroupModel>();
            List<JunkItem> ignoreItemList = new ArrayList<JunkItem>();

            if (allItemList != null) {
                for (JunkItem junkItem : allItemList) {
                    if (junkItem instanceof SdCacheGroup) {
                        ignoreItemList.add(junkItem);
                    }
                }

                if (ignoreItemList != null && ignoreItemList.size() > 0) {
                    IgnoreListGroupModel ignorelistgroupmodel = new IgnoreListGroupModel();
                    ignorelistgroupmodel.setChildList(ignoreItemList);
                    listGroup.add(ignorelistgroupmodel);
                }
            }

            // Only the first item's cachePath of each saved group goes into list, so an ignored
            // group is matched by that single path.
            for (int i = 0; i < allItemList.size(); i++) {
                JunkItem abstractScanItem = allItemList.get(i);
                if (abstractScanItem instanceof SdCacheGroup) {
                    SdCacheGroup abstractScanGroup = (SdCacheGroup) abstractScanItem;
                    List<SdCacheItem> abstractScanChildList = abstractScanGroup
                            .getItems();
                    if (abstractScanChildList == null
                            || abstractScanChildList.size() <= 0)
                        continue;
                    list.add(abstractScanChildList.get(0).cachePath);
                }
            }
        } catch (Exception e) {
            // A read failure is only logged; list keeps the paths gathered so far, and the package
            // scan still runs.
            e.printStackTrace();
        } finally {
            db.close();
        }
        // Must be set before the collectors run, since both build absolute paths by prepending it;
        // removing the separator avoids a doubled one when a database path starts with a
        // separator.
        storageRoot = Environment.getExternalStorageDirectory().toString();
        storageRoot = FileUtils.stripTrailingSeparator(storageRoot);
        PackageManager pm = SecurityApplication.getInstance().getPackageManager();

        // Packages come from InstalledAppCache; null is treated as zero packages.
        List<PackageInfo> pkgScaned = InstalledAppCache.getInstance().getPackages();
        int pkgTot = 0;

        if (pkgScaned != null) {
            pkgTot = pkgScaned.size();
        }
        for (int i = 0; i < pkgTot; i++) {
            // Cancellation is checked once per package, so a package that is already being
            // collected finishes first.
            if (cancelToken != null && cancelToken.isFinished()) {
                return;
            }
            PackageInfo pi = pkgScaned.get(i);
            if (HiddenFolderFilter.isExcludedPackage(pi.packageName)) continue;

            List<SdCacheItem> sdItems = new ArrayList<SdCacheItem>();
            collectCacheItems(pi, sdItems);
            collectFolderItems(pi, sdItems);

            if (sdItems.isEmpty()) continue;

            SdCacheGroup itemGroup = new SdCacheGroup();
            // The group's path holds the app's display label, not a file path.
            itemGroup.setPath(pi.applicationInfo.loadLabel(pm).toString());
            itemGroup.setPackageName(pi.packageName);

            // SdCacheItem sorts largest first, so items of size 10, 30 and 20 end up as 30, 20,
            // 10.
            Collections.sort(sdItems);
            itemGroup.setItems(sdItems);

            // Selection is computed over all items, before the ignored paths are dropped below.
            // getSize() sums the items left, so the 5000 threshold tests the size without them.
            itemGroup.setSize(itemGroup.getTotalSize());

            // check if all children items are selected
            boolean folderSelected = true;
            // sdItems is never empty here, so folderSelected starts true and turns false at the
            // first unchecked item.
            for (SdCacheItem item : sdItems) {
                if (!item.checked) {
                    folderSelected = false;
                    break;
                }
            }
            itemGroup.setSelected(folderSelected);

            // Ignored paths are removed and the group reported only when a listener is set; with
            // no listener the group is built and then dropped.
            if (listener != null) {
                // 去掉忽略列表中的路径
                for (int j = 0; j < itemGroup.getItems().size(); j++) {
                    // Compared as exact strings, so a saved path must equal the canonical or
                    // matched path held in cachePath.
                    if (list.contains(itemGroup.getItems().get(j).cachePath)) {
                        itemGroup.getItems().remove(itemGroup.getItems().get(j));
                        // The index steps back after a removal, so the item that moved into slot j
                        // is not skipped.
                        j--;
                    }
                }
                // Only groups whose items left exceed 5 * 1000 = 5000 are reported as event 100.
                if (itemGroup.getSize() > 5 * 1000) {
                    listener.onScanItem(100, itemGroup);
                }
            }
        }
    }

    /**
     * Adds one item for each fixed-path row of the package whose folder exists under storageRoot
     * and is not hidden.
     */
    private void collectCacheItems(PackageInfo info, List<SdCacheItem> items) {
        JunkCheckedManager junkCheckedManager = null;

        boolean checkOnUpdate = false;
        if ((flags & 0x10) == 0) {
            junkCheckedManager = JunkCheckedManager
                    .getInstance(SecurityApplication.getInstance());
            checkOnUpdate = true;
        }
        // String literals are interned, so this lock is shared with collectFolderItems and with
        // any other code locking the same literal; it serialises the CacheDatabase queries and
        // cursor walks.
        synchronized ("mLock") {
            String str = info.packageName;
            CacheDatabase.getInstance();
            Cursor cursor = CacheDatabase.queryCache(str, scanDepth);

            // With no rows, the cursor is closed and no item is added.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) cursor.close();
                return;
            }
            do {
                SdCacheItem item = new SdCacheItem();
                item.itemName = cursor.getString(cursor.getColumnIndex(
                        "item_name"));
                item.cachePath = helper.resolvePath(cursor.getString(
                        cursor.getColumnIndex("path")));

                // Rows whose resolved path is empty are skipped.
                if (!TextUtils.isEmpty(item.cachePath)) {
                    item.cachePath = storageRoot + item.cachePath;//storageRoot是根目录
                    File f = new File(item.cachePath);
                    if ((!HiddenFolderFilter.isHiddenFolder(f))
                            && f.exists()) {
                        try {
                            // If getting the canonical path fails, cachePath keeps the joined path
                            // and the item is still added.
                            item.cachePath = f.getCanonicalPath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        item.size = FileUtils.getFolderSize(f);
                        // Fixed rows add 300000 to desc_id and pattern rows add 400000, so desc_id
                        // 12 becomes 300012 here and 400012 in collectFolderItems; the two ranges
                        // stay apart while desc_id is below 100000.
                        item.descId = 300000 + cursor.getInt(cursor.getColumnIndex("desc_id"));
                        item.description = cursor.getString(cursor.getColumnIndex("desc"));
                        if(checkOnUpdate && (junkCheckedManager != null)) {
                            // checked takes whatever JunkCheckedManager returns for this id; with
                            // no manager it keeps its default of false.
                            item.checked = junkCheckedManager.updateCheckedById(item.descId, true);
                        }
                        items.add(item);
                    }
                }
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs ThumbnailScanner with the same CleanTask and passes its event 20 to this listener as
     * 100; progress updates and other events are dropped.
     */
    private void scanThumbnails() {
        ThumbnailScanner thumbnailScanner = new ThumbnailScanner();
        thumbnailScanner.setListener(new ScanListener() {
            @Override
            public void onScanUpdate(int type, int progress, int total,
                                     Object userData) {
            }

            @Override
            public void onScanItem(int event, Object itemObj) {
                switch (event) {
                    case 20:
                        if (JunkScanner.this.listener != null)
                            JunkScanner.this.listener.onScanItem(100, itemObj);
                        break;
                }
            }
        });
        thumbnailScanner.execute(cancelToken);//扫描外部缓存区域缩略图
    }

    /**
     * Handles pattern rows: each row gives a base folder under storageRoot, a level count (sl) and
     * a regex (sub_path), and each subdirectory that findMatchingDirs returns becomes one item.
     */
    private void collectFolderItems(PackageInfo info, List<SdCacheItem> items) {
        JunkCheckedManager junkCheckedManager = null;

        boolean checkOnUpdate = false;
        if ((flags & 0x10) == 0) {
            junkCheckedManager = JunkCheckedManager
                    .getInstance(SecurityApplication.getInstance());
            checkOnUpdate = true;
        }

        synchronized ("mLock") {
            String str = info.packageName;
            CacheDatabase.getInstance();
            Cursor cursor = CacheDatabase.queryRegularCache(str, scanDepth);

            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) cursor.close();
                return;
            }
            do {
                File folder = new File(this.storageRoot + cursor.getString(
                        cursor.getColumnIndex("path")));
                // continue in a do-while jumps to the moveToNext() test, so a skipped row still
                // moves the cursor on.
                if ((!folder.exists())
                        || HiddenFolderFilter.isHiddenFolder(folder))
                    continue;//过滤隐藏的文件

                try {
                    folder.getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // With sl 2 and sub_path /[^/]+/cache, base /sdcard/app yields
                // /sdcard/app/a/cache, while /sdcard/app/cache is one level too shallow to be
                // tested.
                int levels = cursor.getInt(cursor.getColumnIndex("sl"));
                String folderPath = cursor.getString(
                        cursor.getColumnIndex("sub_path"));
                ArrayList<File> venderFolderList;

                venderFolderList = findMatchingDirs(folder, folder, folderPath, levels);

                if (venderFolderList != null) {
                    for (int i = 0; i < venderFolderList.size(); i++) {
                        SdCacheItem item = new SdCacheItem();
                        item.itemName = cursor.getString(cursor.getColumnIndex(
                                "item_name"));
                        item.cachePath = venderFolderList.get(i).getPath();
                        item.descId = 400000 + cursor.getInt(cursor.getColumnIndex("desc_id"));
                        item.description = cursor.getString(cursor.getColumnIndex("desc"));
                        item.size = FileUtils
                                .getFolderSize(venderFolderList.get(i));
                        items.add(item);

                        // The checked state is set after the item is added; the list holds the
                        // same object, so the update still shows.
                        if (checkOnUpdate && (junkCheckedManager != null)) {
                            item.checked = junkCheckedManager.updateCheckedById(item.descId, true);
                        }
                    }
                }
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs EmptyFolderScanner with the same CleanTask and passes its event -1 to this listener as
     * 100.
     */
    private void scanEmptyFolders() {
        EmptyFolderScanner emptyScanner = new EmptyFolderScanner();
        emptyScanner.setListener(new ScanListener() {
            @Override
            public void onScanUpdate(int type, int progress, int total,
                                     Object userData) {
            }

            @Override
            public void onScanItem(int event, Object itemObj) {
                switch (event) {
                    case -1:
                        if (JunkScanner.this.listener != null)
                            JunkScanner.this.listener.onScanItem(100, itemObj);
                        break;
                }
            }
        });
        emptyScanner.execute(cancelToken);
    }

    /**
     * Runs app caches, empty folders and thumbnails in that order, checks cancellation before
     * each, and returns false on every path.
     */
    @Override
    public boolean execute(CleanTask cancelToken) {
        // Stored before any phase runs, so every helper and sub-scanner polls the same token.
        this.cancelToken = cancelToken;


        try {
            if (listener != null) listener.onScanItem(102, null);
            if (cancelToken == null || !cancelToken.isFinished()) {
                scanAppCaches();
                if (cancelToken == null || !cancelToken.isFinished()) {
                    long start = System.currentTimeMillis();
                    scanEmptyFolders();
                    // Elapsed milliseconds divided by 1000 give seconds, so 1530 ms logs about
                    // 1.53.
                    Log.e("ScanTime","emptyFolder="+(double)((System.currentTimeMillis()-start) /1000.0f));
                    if (cancelToken == null || !cancelToken.isFinished()) {
                        long start1 = System.currentTimeMillis();
                        scanThumbnails();
                        Log.e("ScanTime","thumbnail="+(double)((System.currentTimeMillis()-start1) /1000.0f));
                    }
                }
            }
            if (listener != null) listener.onScanItem(101, null);

        } catch (Throwable err) {
            // Any Throwable, including a bad database regex, ends the scan here; the later phases
            // are skipped, but 101 is still sent.
            if (listener != null) listener.onScanItem(101, null);
        }
        return false;
    }

}
