/*
 * Finds empty folders on external storage through MediaStore and reports them as one
 * EmptyFolderJunk. execute sends a start event and scans only on API 11 and later with storage
 * mounted. Its finally block sets the checked state and the total size, then sends the result with
 * event -1. The scan queries folder rows that no row names as parent and keeps those that are
 * empty on disk. processCandidates then climbs to parents whose children are all empty, collapses
 * nested paths and reports each path that isExcluded lets through.
 */
package com.mivevik.cleaner.i.emptyfolder;

import android.content.ContentResolver;
import android.database.Cursor;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.FileFinder;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.scan.filter.HiddenFolderFilter;
import com.mivevik.cleaner.database.junk.JunkCheckedManager;
import com.mivevik.cleaner.util.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/********************************************************************************************
 * 功能说明: 扫描“空文件夹”
 ********************************************************************************************/
public class EmptyFolderScanner extends JunkFilter.BaseJunkFilter {

    // 扫描得到的空文件夹
    private EmptyFolderJunk junkResult = new EmptyFolderJunk();
    private CleanTask canceller;
    /**
     * A clear 0x10 bit selects check mode; the value 1 leaves it clear.
     */
    private int flags = 1;



    @Override
    public boolean execute(CleanTask canceller) {
        this.canceller = canceller;
        JunkCheckedManager jcdb = null;
		boolean isCheckMode = (flags & 0x10) == 0;
		if (isCheckMode) {
        	jcdb = JunkCheckedManager.getInstance(SecurityApplication.getInstance()); // 勾选数据信息
		}
    	try {
            if (listener != null) {
                listener.onScanItem(11, null); // 开始扫描
            }

            scanIfSupported(); // 扫描空文件夹

    	} finally {
            if (listener != null) {
                if (isCheckMode && jcdb != null) {
                    // -2048 is the fixed id under which the checked state of the whole
                    // empty-folder item is stored.
                    junkResult.setCount(-2048);
                    junkResult.setSelected(jcdb.updateCheckedById(junkResult.getCount(), true)); // 更新选中信息
                }
                // The size is summed only after scanning, from the paths added while reporting.
                junkResult.setSize(junkResult.getTotalSize());
                listener.onScanItem(-1, junkResult); // 扫描结束
            }
    	}
        // The return value is the check-mode flag, which is true with flags = 1.
        return isCheckMode;
    }

    /**
     * 根据系统版本执行扫描
     */
    private void scanIfSupported() {
        // MediaStore.Files, reached through getFilesUri, exists only from API 11, so older systems
        // end with an empty result.
        if (Build.VERSION.SDK_INT >= 11) {
            scanIfMounted();
        }
    }
    
    /**
     * 处理已扫描到的空文件夹
     * @param candidates 候选的空文件夹
     */
    private void processCandidates(Set<String> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return;
        }
        
        FileFinder finder = new FileFinder();
        // Ignored paths are where the upward climb stops; when there are none, nothing is reported
        // at all.
        ArrayList<String> ignoredPaths = finder.getIgnoredPaths();
        if (ignoredPaths == null || ignoredPaths.isEmpty()) {
            return;
        }
        
        // format ignored paths
        for (int i = 0; i < ignoredPaths.size(); i++) {
            String ignoredPath = ignoredPaths.get(i);
            // Trailing separators are removed so entries can equal parent paths from
            // getParentPath, which end without one.
            ignoredPaths.set(i, FileUtils.stripTrailingSeparator(ignoredPath));
        }
        
        Set<String> filtered = new HashSet<String>();
        
        // Each round lifts a candidate to its parent when every child of that parent is already a
        // candidate, a lifted parent or a result. A candidate whose parent is ignored or not fully
        // covered becomes a result, and one without a parent is dropped. E.g. if /sdcard/a holds
        // only the empty folders x and y, both lift it, and if /sdcard is ignored, the next round
        // records /sdcard/a itself.
        while (true) {
            Set<String> parents = new HashSet<String>();
            for (String candidate : candidates) {
                if (TextUtils.isEmpty(candidate)) {
                    continue;
                }
                
                String parent = getParentPath(candidate);
                if (parent == null) continue;
                if (containsIgnoreCase(parent, ignoredPaths)) {
                    filtered.add(candidate);
                } else if (isSubtreeCovered(parent, candidates, parents, filtered)) {
                    parents.add(parent);
                } else {
                    filtered.add(candidate);
                }
            }
            
            if (parents.isEmpty()) {
                break;
            } else {
                candidates = parents;
            }
        }
        
        List<String> resultPaths = new ArrayList<String>(filtered);
        if (resultPaths.size() > 1) {
            resultPaths = collapseNested(resultPaths);
        }
        // Paths are added to junkResult only when a listener is set; without one the result stays
        // empty.
        if (listener != null) {
            for (int i = 0; i < resultPaths.size(); i++) {
                String path = resultPaths.get(i);
                if (isExcluded(path)) continue;
                junkResult.addPath(path);
                listener.onScanItem(10, path); // 找到空文件夹
            }
        }
    }
    
    private boolean isExcluded(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // trustedPaths is compared by exact string, so an entry must match the scanned path text
        // exactly.
        if (trustedPaths.contains(path)) {
            return true;
        }
        if (HiddenFolderFilter.isHiddenFolder(new File(path))) {
            return true;
        }
        
        // The lowercase, trimmed form makes the checks below case-insensitive. The name checks use
        // endsWith, so /sdcard/MyMusic is excluded as well as /sdcard/Music.
        path = FileUtils.stripTrailingSeparator(path).toLowerCase();
        if (path.contains("/antonavidata60/")
                || path.endsWith("/antonavidata60")
                || path.contains("/autonavidata60/")
                || path.endsWith("/autonavidata60")) {
            return true;
        }
        if (path.endsWith("download") ||
                    path.endsWith("dcim") || path.endsWith("alarms")
                        || path.endsWith("video") || path.endsWith("ringtones")
                    || path.endsWith("photo") || path.endsWith("notifications")
                        || path.endsWith("music") || path.endsWith("documents")) {
            return true;
        }
        
        return false;
    }

    /**
     * 判断列表中是否存在给定的文件目录
     */
    private boolean containsIgnoreCase(String path, List<String> list) {
        if (TextUtils.isEmpty(path) || list == null || list.isEmpty()) {
            return false;
        }
        
        for (String string : list) {
            // Entries are compared whole, ignoring case, so a parent stops the climb only when it
            // equals an ignored path, not when it lies below one.
            if (string.compareToIgnoreCase(path) == 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取父级目录，没有父级目录时返回null
     */
    private String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // For /storage/emulated/0/x the parent is /storage/emulated/0. A path whose only separator
        // is its first character, such as /x, has no parent.
        int index = path.lastIndexOf(File.separatorChar);
        if (index <= 0) {
            return null;
        }
        return path.substring(0, index);
    }

    /**
     * 判断给定的父级目录下的子项是否全部已在给定的集合中
     */
    private boolean isSubtreeCovered(String parent, Set<String> candidates, Set<String> parents, Set<String> folders) {
        if (TextUtils.isEmpty(parent)
                || candidates == null || parents == null || folders == null) {
            return false;
        }
        
        boolean result = true;
        File folder = new File(parent);
        String[] childList = folder.list();
        // A parent that cannot be listed cannot be shown to be empty, so the candidate stays a
        // result instead of lifting the parent.
        if (childList == null) {
            //结果需要抛弃掉!
            return false;
        } else if (childList.length == 0) {
            return true;
        }

        for (String name : childList) {
            // Child paths are built as parent, separator and name, so set lookups succeed only
            // when stored paths have exactly that form and case.
            String childPath = FileUtils.ensureTrailingSeparator(folder.getPath()) + name;
            if (TextUtils.isEmpty(childPath)
                    || candidates.contains(childPath) 
                    || parents.contains(childPath) 
                    || folders.contains(childPath)) {
                continue;
            }
            result = false;
            break;
        }
        
        return result;
    }
    
    /**
     * 外部存储已挂载时扫描MediaStore，否则通知未挂载
     */
    private void scanIfMounted() {
        if (canceller != null && canceller.isFinished()) {
            return;
        }

        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            if (listener != null) {
                listener.onScanItem(14, null); // 存储卡未挂载
            }
        } else {
            scanMediaStore();
        }
    }
    
    private Uri getFilesUri() {
        Uri filesUri = null;
        try {
            Class<?> c = Class.forName("android.provider.MediaStore$Files");
            Method m = c.getMethod("getContentUri", new Class[] {String.class});
            filesUri = (Uri) m.invoke(null, new Object[] {"external"});  
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filesUri;
    }
    
    /**
     * 扫描MediaStore
     * 查询没有子项的文件夹(format=MtpConstants.FORMAT_ASSOCIATION)，并确认其在磁盘上为空
     */
    private void scanMediaStore() {
        ContentResolver cr = SecurityApplication.getInstance().getContentResolver();
        if (cr == null)
            return;
        
        Set<String> results = new HashSet<String>();
        Cursor cursor = null;
        try {
            // The selection keeps folder rows (FORMAT_ASSOCIATION) whose _id is not the parent of
            // any row, that is, folders with no indexed children. Rows come back in descending
            // path order.
            cursor = cr.query(getFilesUri(), new String[]{
                    MediaStore.Files.FileColumns.DATA
                    },
                    "format = " + MtpConstants.FORMAT_ASSOCIATION 
                        + " and _id not in (select distinct(parent) from files)",
                    null,
                    MediaStore.Files.FileColumns.DATA + " desc");
            
            if (cursor.moveToFirst()) {
                do {
                    if (canceller != null && canceller.isFinished()) {
                        break;
                    }

                    String path = cursor.getString(0);
                    if (TextUtils.isEmpty(path)) continue;

                    // The MediaStore index can lag behind the disk, so each folder is listed and
                    // kept only when listing succeeds and returns no entries.
                    String[] childList = new File(path).list();
                    if (childList != null && childList.length <= 0) {
                        results.add(path);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            // 查询失败时忽略，继续处理已收集的结果
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        processCandidates(results);
    }
    
    /**
     * 合并目录：排序后去掉已被前面目录包含的子目录
     * @param folderList 待合并目录的集合 
     */
    private List<String> collapseNested(List<String> folderList) {
        if (folderList == null || folderList.size() < 2) {
            return folderList;
        }
        // After sorting, a folder comes before every path below it. One pass then drops each entry
        // that starts with the last kept path plus a separator: [/s/a, /s/a/b, /s/ab] keeps /s/a
        // and /s/ab.
        Collections.sort(folderList);
        
        String firstOne = folderList.get(0);
        List<String> result = new ArrayList<String>();
        result.add(firstOne);
        String dupPath = FileUtils.ensureTrailingSeparator(firstOne);
        for (int i = 1; i < folderList.size(); i++) {
            if (!folderList.get(i).startsWith(dupPath)) {
                String based = folderList.get(i);
                result.add(based);
                dupPath = FileUtils.ensureTrailingSeparator(based);
            }
        }
        return result;
    }
    
    public static List<String> trustedPaths = new ArrayList<String>();
}
