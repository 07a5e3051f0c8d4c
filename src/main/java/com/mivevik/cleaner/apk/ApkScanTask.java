/*
 * Finds .apk files on external storage and turns each into an ApkInfo reported to the listener.
 * The calling thread walks the storage roots from FileFinder plus a fixed set of store download
 * folders, each to its own depth, and pushes every archive it meets onto the stack of a
 * FileScanThread. That thread parses the archives, drops whitelisted packages, sets the checked
 * flag and reports the rest with code 4. runScan starts the consumer before walking, calls finish
 * after, and joins it, so execute returns only when parsing is over. The listener codes used are 5
 * start, 3 current name, 4 archive, 2 consumer done, 1 storage missing and -1 end.
 */
package com.mivevik.cleaner.apk;

import android.os.Build;
import android.os.Environment;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.CleanCallback;
import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.FileFinder;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.database.junk.JunkCheckedManager;
import com.mivevik.cleaner.whitelist.WhiteListDb;
import com.mivevik.cleaner.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class ApkScanTask extends JunkFilter.BaseJunkFilter {

    /**
     * While this is false, runScan always walks directories.
     */
    private boolean useMediaStore = false;

    private FileScanThread scanThread = null;

    private CleanTask controller = null;

    /**
     * Depth given to each storage root: the number of subdirectory levels entered below it.
     */
    private int maxDepth = 3;

    /**
     * Bit 0x10 is clear, so the consumer loads JunkCheckedManager and sets each archive's selected
     * state from it.
     */
    private int flags = 1;

    @Override
    public boolean execute(CleanTask ctrl) {
        this.controller = ctrl;

        try {
            if (listener != null) {
                // 扫描开始
                listener.onScanItem(5, null);
            }

            runScan();
        } finally {
            if (listener != null) {
                // 扫描结束
                listener.onScanItem(-1, null);
            }
        }
        return false;
    }

    /**
     * Returns null for a missing or empty path list, which leaves addKnownApkDirs and scanStorage
     * with nothing to scan.
     */
    private ArrayList<ScanEntry> buildEntries(ArrayList<String> paths, int maxDepth) {
        ArrayList<ScanEntry> list = null;
        if (paths != null && !paths.isEmpty()) {
            list = new ArrayList<ScanEntry>();

            for (String path : paths) {
                ScanEntry entry = new ScanEntry();
                entry.path = path;
                entry.depth = maxDepth;
                entry.pending = true;
                list.add(entry);
            }
        }

        return list;
    }

    private void scanApkByMediaStore() {  
    }

    private void scanDirectory(
        int prefixLen, File dir, int maxDepth, boolean ignoreMounted, ArrayList<ScanEntry> extra) {

        // Each level checks the controller before listing, so a cancel stops descent at the next
        // directory.
        if (controller == null || !controller.isFinished()) {

            String[] files = null;
            try {
                if (listener != null) {
                    // 通知当前扫描的路径
                    listener.onScanItem(3, dir.getName());
                }
                // A listing error or an unreadable directory leaves files null, and the directory
                // is passed over.
                files = dir.list();
            } catch (Exception e) {

            }
            if (files != null) {
                int len = files.length;
                int dirCount = 0;
                // Compacts subdirectory names to the front of files while sending archives away.
                // Example at a depth above 0 with [a.apk, d1, x.txt, d2]: a.apk goes to the
                // consumer and is cleared, d1 moves to slot 0, x.txt stays in slot 2, and d2 moves
                // to slot 1. That leaves dirCount at 2, with the first two slots holding
                // directories.
                for (int i = 0; i < len; i++) {
                    File f = new File(FileUtils.ensureTrailingSeparator(dir.getPath()) + files[i]);
                    // 深度为０时，只管出还有没有文件各，如果是文件夹就不用再处理了
                    if (f.isDirectory()) {
                        // At depth 0 this level's archives are still taken, but no directory below
                        // it is entered.
                        if (maxDepth > 0) {
                            if (dirCount != i) {
                                files[dirCount] = files[i];
                                files[i] = null;
                            }
                            ++dirCount;
                        } else {
                            files[i] = null;
                        }
                    } else {
                        // A non-directory whose name ends in .apk, in any letter case, is queued
                        // and cleared; other files are ignored.
                        if (f.getName().toLowerCase().endsWith(".apk")) {
                            scanThread.addFile(f);
                            files[i] = null;
                        }
                    }
                }

                if (controller == null || !controller.isFinished()) {
                    if (dirCount > 0) {
                        String[] dirs = files;
                        // A new array of exactly dirCount names is made only when directories fill
                        // less than half the listing. Otherwise the larger array is reused and
                        // read only up to dirCount.
                        if (dirCount < dirs.length / 2) {
                            dirs = new String[dirCount];
                            for (int i = 0; i < dirCount; ++i) {
                                dirs[i] = files[i];
                            }
                        }

                        for (int i = 0; i < dirCount; ++i) {
                            if (controller != null && controller.isFinished()) {
                                break;
                            }

                            File f = new File(FileUtils.ensureTrailingSeparator(dir.getPath())
                                              + dirs[i]);

                            int index = -1;
                            // extra is a path-sorted slice of the entries lying under the root
                            // being walked, so a binary search by path finds a subdirectory that
                            // also has its own entry.
                            if (extra != null) {
                                ScanEntry fileEntry = new ScanEntry();
                                fileEntry.path = f.getPath();
                                Comparator<Object> comparator = new Comparator<Object>() {
                                    public int compareEntries(ScanEntry entry, ScanEntry entry2) {
                                        return entry.path.compareTo(entry2.path);
                                    }

                                    @Override
                                    public int compare(Object obj1, Object obj2) {
                                        return compareEntries((ScanEntry)obj1, (ScanEntry)obj2);
                                    }
                                };
                                index = Collections.binarySearch(extra, fileEntry, comparator);
                            }

                            // A pending entry whose own depth exceeds what this walk would give it
                            // is skipped here and left pending, so scanStorage scans it with that
                            // depth. Otherwise the walk takes it over and clears pending so it is
                            // not scanned twice. Example: an Android/data entry with depth 3,
                            // reached inside the Android folder of a depth-3 root where maxDepth
                            // is 2, has 3 > 1 and is skipped. A download folder entry with depth
                            // 0, met inside the Android/data walk at maxDepth 2, is scanned there
                            // at depth 1 and marked done.
                            if (index >= 0) {
                                ScanEntry entry = extra.get(index);
                                if (entry.pending) {
                                    // 该目录作为单独条目以更大深度扫描
                                    if (entry.depth > maxDepth - 1) {
                                        dirs[i] = null;
                                        continue;
                                    } else {
                                        entry.pending = false;
                                    }
                                }
                            }

                            scanDirectory(prefixLen, f, maxDepth - 1, false, extra);
                            dirs[0] = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a fixed set of app-store download folders under external storage, each only if it
     * exists and each with its own depth; depth 0 reads only that folder's files. Entries are
     * appended unsorted, and scanStorage sorts them before use.
     */
    private void addKnownApkDirs(ArrayList<ScanEntry> entries) {
        if (entries != null && !entries.isEmpty()) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String extPath = Environment.getExternalStorageDirectory().getPath();
                if (extPath != null) {
                    String path = extPath + "/sina/weibo/SinaAppMarket/apk";
                    File checkDir = new File(path);
                    if (checkDir.exists()) {
                        ScanEntry entry = new ScanEntry();
                        entry.path = path;
                        entry.depth = 0;
                        entry.pending = true;
                        entries.add(entry);
                    }

                    path = extPath + "/Android/data";
                    checkDir = new File(path);
                    if (checkDir.exists()) {
                        ScanEntry entry = new ScanEntry();
                        entry.path = path;
                        entry.depth = 3;
                        entry.pending = true;
                        entries.add(entry);
                    }

                    path = extPath + "/Android/data/com.coolapk.market/download";
                    checkDir = new File(path);
                    if (checkDir.exists()) {
                        ScanEntry entry = new ScanEntry();
                        entry.path = path;
                        entry.depth = 0;
                        entry.pending = true;
                        entries.add(entry);
                    }

                    path = extPath + "/Android/data/com.amazon.venezia/cache";
                    checkDir = new File(path);
                    if (checkDir.exists()) {
                        ScanEntry entry = new ScanEntry();
                        entry.path = path;
                        entry.depth = 0;
                        entry.pending = true;
                        entries.add(entry);
                    }

                    path = extPath + "/.mingyouGames/moregames";
                    checkDir = new File(path);
                    if (checkDir.exists()) {
                        ScanEntry entry = new ScanEntry();
                        entry.path = path;
                        entry.depth = 4;
                        entry.pending = true;
                        entries.add(entry);
                    }

                    path = extPath + "/muzhiwan/com.muzhiwan.market/gpk";
                    checkDir = new File(path);
                    if (checkDir.exists()) {
                        ScanEntry entry = new ScanEntry();
                        entry.path = path;
                        entry.depth = 1;
                        entry.pending = true;
                        entries.add(entry);
                    }
                }
            }
        }
    }

    /**
     * Returns the entries after index whose paths start with this entry's path plus a separator,
     * stopping at the first one that does not match. This relies on the entries being sorted by
     * path, and the method returns null when there are none.
     */
    private ArrayList<ScanEntry> collectSubEntries(ArrayList<ScanEntry> entries, int index) {
        ArrayList<ScanEntry> extra = null;

        if (entries != null && !entries.isEmpty() && index < entries.size()) {
            ScanEntry entry = entries.get(index);

            if (entry != null && entry.path != null) {
                extra = new ArrayList<ScanEntry>();
                String path = FileUtils.ensureTrailingSeparator(entry.path);
                if (path != null) {
                    for (int i = index + 1; i < entries.size(); ++i) {
                        ScanEntry current = entries.get(i);
                        if (current != null && current.path != null) {
                            if (current.path.startsWith(path)) {
                                extra.add(current);
                            } else {
                                break;
                            }
                        }
                    }

                    if (extra.isEmpty()) {
                        extra = null;
                    }
                } else {
                    extra = null;
                }
            }
        }

        return extra;
    }

    private void scanStorage() {
        FileFinder finder = new FileFinder();
        ArrayList<String> paths = finder.getStoragePaths();

        ArrayList<ScanEntry> entries = buildEntries(paths, maxDepth);
        addKnownApkDirs(entries);

        if (entries != null) {
            Comparator<ScanEntry> comparator = new Comparator<ScanEntry>() {
                public int compareEntries(ScanEntry entry, ScanEntry entry2) {
                    return entry.path.compareTo(entry2.path);
                }

                @Override
                public int compare(ScanEntry obj1, ScanEntry obj2) {
                    return compareEntries(obj1, obj2);
                }
            };
            // Sorting by path places known folders after the root that contains them, which both
            // collectSubEntries and the binary search in scanDirectory need.
            Collections.sort(entries, comparator);

            for (int i = 0; i < entries.size(); i++) {
                ScanEntry entry = entries.get(i);

                // Entries already walked by an enclosing root have pending cleared and are
                // skipped; the rest are scanned with their own depth.
                if (entry.pending) {
                    File dir = new File(entry.path);
                    ArrayList<ScanEntry> extra = collectSubEntries(entries, i);
                    scanDirectory(entry.path.length(), dir, entry.depth, true, extra);
                }

                // A cancel ends the loop after the current entry.
                if (controller != null)
                    if (controller.isFinished()) {
                        break;
                    }
            }
        }
    }

    private class FileScanThread extends Thread {

        /**
         * Archives queued by the walking thread. Because it is a stack, the most recently found
         * file is parsed first. It also serves as the lock and wait object for finished.
         */
        private Stack<File> pendingFiles = new Stack<File>();

        /**
         * Loads the installed packages at the start of run, and is cancelled through the
         * controller callback.
         */
        private ApkParser parser = new ApkParser(SecurityApplication.getInstance());

        private boolean finished = false;

        public File takeNextFile() {
            synchronized (pendingFiles) {
                if (pendingFiles.empty())
                    return null;
                return pendingFiles.pop();
            }
        }

        public boolean addFile(File file) {
            synchronized (pendingFiles) {
                pendingFiles.push(file);
                pendingFiles.notifyAll();
                return true;
            }
        }

        /**
         * Called by runScan once the walk is done; run then keeps taking files until the stack is
         * empty and exits.
         */
        public void finish() {
            synchronized (pendingFiles) {
                finished = true;
                pendingFiles.notifyAll();
            }
        }

        @Override
        public void run() {
            parser.initInstalledPackages();
            int callbackId = -1;
            if (controller != null) {
                // onCancel cancels the parser and wakes the waiter, so the loop sees isFinished.
                // The id returned here is unregistered at the end.
                callbackId = controller.register(new CleanCallback() {
                    @Override
                    public void onReset() {
                    }

                    @Override
                    public void onCancel() {
                        parser.cancel();
                        synchronized (pendingFiles) {
                            pendingFiles.notifyAll();
                        }
                    }

                    @Override
                    public void onAbort() {
                    }
                });
            }
            JunkCheckedManager junkCheckedManager = null;
            boolean hasCheckDb = false;
            if ((flags & 0x10) == 0) {
                junkCheckedManager = JunkCheckedManager
                    .getInstance(SecurityApplication.getInstance());
                hasCheckDb = true;
            }
            // The loop ends when the controller finishes, or when the producer has finished and
            // the stack is empty. An archive parseApk cannot read is skipped.
            while ((controller == null || !controller.isFinished())) {
                File file = takeNextFile();

                if (file == null) {
                    if (!finished) {
                        synchronized (pendingFiles) {
                            try {
                                // The wait has no timeout. Only addFile, finish or onCancel wake
                                // it, so the stack and finished are checked again under the lock.
                                if (!finished && pendingFiles.empty())
                                    pendingFiles.wait();
                            } catch (InterruptedException e) {

                            }
                        }
                    } else {
                        // A finished controller here lets the while condition end the loop.
                        if (controller != null && controller.isFinished()) {
                            continue;
                        }
                        break;
                    }
                } else {
                    if (listener != null) {
                        // 通知当前解析的文件
                        listener.onScanItem(3, file.getName());
                    }
                    ApkInfo apkInfo = parser.parseApk(file);
                    if (apkInfo != null) {
                        // The whitelist is opened and read again for every parsed archive, and its
                        // .apk entries give the package names to hide.
                        WhiteListDb db = WhiteListDb
                            .getInstance(SecurityApplication.getInstance());
                        if (db == null) {
                            // Returning here ends run without unregistering the callback or
                            // sending code 2.
                            return;
                        }

                        // 白名单中的安装包
                        List<JunkItem> list;
                        ArrayList<String> wlList = null;
                        try {
                            list = db.getAllItems();
                            wlList = new ArrayList<String>();
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getTitle() != null
                                    && list.get(i).getTitle().endsWith(".apk")) {
                                    // Items whose title ends in .apk are taken to be ApkInfo. A
                                    // cast failure is printed and leaves wlList with the names
                                    // read so far.
                                    wlList.add(((ApkInfo)list.get(i)).getPackageName());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.close();
                        }
                        String pkg = apkInfo.getPackageName();
                        // The checked database gets the archive's full path as title, and its
                        // answer becomes the item's selected state.
                        if (hasCheckDb) {
                            if (junkCheckedManager != null && apkInfo != null) {
                                boolean check = junkCheckedManager
                                    .updateCheckedByPath(apkInfo.getTitle(), false);
                                apkInfo.setSelected(check);
                            }
                        }

                        // If reading the whitelist failed before wlList was created, the archive
                        // is not reported.
                        if (listener != null&&wlList!=null&& !wlList.contains(pkg)) {
                            // 发现安装包
                            listener.onScanItem(4, apkInfo);

                        }
                    }

                }
            }

            if (controller != null) {
                if (callbackId >= 0) {
                    controller.unregister(callbackId);
                }
            }

            if (listener != null) {
                // Code 2 is sent even after a cancel.
                listener.onScanItem(2, null);
            }
        }
    }

    private void runScan() {
        if (listener != null) {
            listener.onScanItem(5, null);
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The consumer starts before the walk, so parsing overlaps with listing.
            scanThread = new FileScanThread();
            scanThread.start();
            if (Build.VERSION.SDK_INT > 10 && useMediaStore) {
                scanApkByMediaStore();
                scanThread.finish();
            } else {
                scanStorage();
                // finish lets the consumer exit once the stack is empty, and join then blocks
                // until it has. Queued files are therefore parsed or cancelled before execute
                // sends -1.
                scanThread.finish();
            }
            try {
                scanThread.join();
            } catch (InterruptedException ie) {
            }
        } else {
            if (listener != null) {
                // 存储卡不可用
                listener.onScanItem(1, null);
            }
        }
    }

    /**
     * One directory to walk: its path, how many subdirectory levels below it to enter, and whether
     * it still waits to be scanned by scanStorage.
     */
    private class ScanEntry {
        public String path = null;

        public int depth = 0;

        public boolean pending = false;
    }

}
