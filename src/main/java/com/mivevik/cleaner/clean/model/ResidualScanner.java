/*
 * Finds leftover app folders on external storage by matching each top-level folder against the
 * residual database, and reports each hit to the listener. execute sends a start event, runs
 * scanResidualFiles, and sends a finish event in a finally block even when the scan throws. For
 * each top-level directory the encoded relative path is queried. Each returned row is resolved to
 * a full path and checked for existence. In filter mode 3 a row is skipped when pathFilter matches
 * one of its packages by name or pattern. Otherwise the row becomes a ResidualJunk with its size
 * and checked state. A finished CleanTask stops both loops.
 */
package com.mivevik.cleaner.clean.model;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.scan.filter.HiddenFolderFilter;
import com.mivevik.cleaner.database2.CacheDatabase;
import com.mivevik.cleaner.database.junk.JunkCheckedManager;
import com.mivevik.cleaner.whitelist.WhiteListDb;
import com.mivevik.cleaner.util.FileUtils;
import com.mivevik.cleaner.util.HashUtils;
import com.mivevik.cleaner.util.PathResolver;
import com.mivevik.cleaner.util.WhiteListIndex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/********************************************************************************************
 * 功能说明: 扫描残留数据
 ********************************************************************************************/
public class ResidualScanner extends JunkFilter.BaseJunkFilter {

    /**
     * Names read by isWhitelisted and matchesAnyPattern; only mode 3 uses their results to skip
     * rows.
     */
    private WhiteListIndex pathFilter = new WhiteListIndex();
    private CleanTask canceller;
    private int userId = 1;
    /**
     * Mode 3 skips rows whose packages are filtered. Mode 4 keeps them and attaches the split
     * package names to each item.
     */
    private int filterMode = 3;

    /**
     * A clear 0x10 bit means check mode, where each item's checked state is updated in
     * JunkCheckedManager; the value 1 leaves it clear.
     */
    private int flags = 1;

    public ResidualScanner(int userId) {
        super();
        this.userId = userId;
    }

    /**
     * 获取外部存储根目录下的所有文件夹，然后用编码后的相对路径去"残留数据库"中查询，
     * 按过滤模式排除命中过滤列表的包名后，将找到的残留文件(夹)通知给监听者
     */
    private void scanResidualFiles() {

        /**
         * 白名单的存储库
         */
        WhiteListDb wldb = WhiteListDb.getInstance(SecurityApplication.getInstance());
        if (wldb == null) return;
        else {
            // 查询功能白名单
            List<String> names = null;
            try {
                int i = 0;
                // Titles of residual-type whitelist items are collected, so an item whose
                // canonical path equals one of them is not reported at the end.
                List<JunkItem> items = wldb.getAllItems();
                names = new ArrayList<String>();
                for (i = 0; i < items.size(); i ++) {
                    if (items.get(i).getTitle() != null 
                            && items.get(i).getType() == JunkItem.JunkType.JUNK_TYPE_RESIDUAL) {
                        names.add(items.get(i).getTitle());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                wldb.close();
            }
            File exRoot[] = getExternalRootFiles();
            if (exRoot != null) {
                JunkCheckedManager jcdb = null;
                boolean isCheckMode = (flags & 0x10) == 0;
                if (isCheckMode) {
                    jcdb = JunkCheckedManager.getInstance(SecurityApplication.getInstance()); // 勾选数据信息
                }
    
                final int rootLen = exRoot.length;
    
                String sdcard = Environment.getExternalStorageDirectory().toString();
                // With the root /storage/emulated/0, the child /storage/emulated/0/tencent is cut
                // to /tencent before it is encoded and queried.
                sdcard = FileUtils.stripTrailingSeparator(sdcard); // 格式化目录：/storage/emulated/0
                final int sdcardLen = sdcard.length();
                PathResolver resolver = new PathResolver();
                String fileName;
                for (int fp = 0; fp < rootLen; fp++) {
                    if (canceller != null && canceller.isFinished()) {
                        break;
                    }
                    File firstLevel = exRoot[fp];
                    if (!firstLevel.isDirectory()) continue;
    
                    fileName = firstLevel.toString();
                    fileName = HashUtils.encodePath(fileName.substring(sdcardLen, fileName.length()));
                    synchronized ("mLock") {
                        Cursor cursor = CacheDatabase.getInstance().queryResidual(fileName, userId);
                        if (cursor != null) {
                            // A continue inside this do-while jumps to cursor.moveToNext(), so a
                            // skipped row still advances the cursor. A break leaves the loop, and
                            // the cursor is still closed below.
                            if (cursor.moveToFirst()) do {
                                if (canceller != null && canceller.isFinished()) {
                                    break;
                                }
                                String pkgname = cursor.getString(cursor.getColumnIndex("pkgname"));
                                String path = cursor.getString(cursor.getColumnIndex("path"));
                                String pkg_reg = cursor.getString(cursor.getColumnIndex("pkg_reg"));
                                // A row needs a package name or a package pattern. It also needs a
                                // non-empty path that resolves and exists under the storage root,
                                // which fullpath builds by plain concatenation.
                                if (TextUtils.isEmpty(pkgname) && TextUtils.isEmpty(pkg_reg)) continue;
                                if (TextUtils.isEmpty(path)) continue;
                                path = resolver.resolvePath(path);
                                if (TextUtils.isEmpty(path)) continue;
                                String fullpath = sdcard + path;
                                if (!fileExists(fullpath)) continue;
                                if (isWhitelisted(pkgname) && filterMode == 3) continue;
                                String pkgList[] = pkgname.split("\\+");
                                if (pkgList == null || pkgList.length == 0) continue;
                                // An invalid regex throws IllegalArgumentException. execute
                                // catches it and ends the scan.
                                if (matchesAnyPattern(pkg_reg) && filterMode == 3) continue;

                                File residualFile = new File(fullpath);
                                if (HiddenFolderFilter.isHiddenFolder(residualFile)) continue;
                                ResidualJunk item = new ResidualJunk();
                                // Outside mode 4 the package names stay unset, so getPackageNames
                                // returns null for those items.
                                if (filterMode == 4) item.setPackageNames(pkgList);
                                // The path field receives the row's label column, while the title
                                // below receives the canonical file path.
                                item.setPath(cursor.getString(cursor.getColumnIndex("label")));
                                // The count doubles as the item id in the checked-state store,
                                // offset by 200000 from the row id: _id 15 gives 200015.
                                item.setCount(200000 + cursor.getInt(cursor.getColumnIndex("_id")));
                                item.setPkgRegistry(pkg_reg);
                                // An IOException from getCanonicalPath leaves both title and size
                                // unset, and the item is still reported.
                                try {
									item.setTitle(residualFile.getCanonicalPath());
                                    item.setSize(FileUtils.getFolderSize(residualFile));
								} catch (IOException e) {
									e.printStackTrace();
								}
                                if (isCheckMode && jcdb != null) {
                                    item.setSelected(jcdb.updateCheckedById(item.getCount(), true)); // 更新选中信息
                                }
                                // Items with a whitelisted title are dropped only here, after
                                // their checked state has already been updated.
                                if (listener != null && !names.contains(item.getTitle())) {
                                    listener.onScanItem(300, item); // 找到残留
                                }
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    private boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * 获取外部存储根目录下的文件列表
     */
    private File[] getExternalRootFiles() {
        File exRoot = Environment.getExternalStorageDirectory();
        // listFiles can still return null, for example on an I/O error, and the caller then scans
        // nothing.
        if (exRoot != null && exRoot.isDirectory() && exRoot.exists()) {
            return exRoot.listFiles();
        }
        return null;
    }

    /**
     * 判断"+"分隔的包名中是否有任意一个在过滤列表中，有则返回true；没有包名时也返回true
     * @param packageName
     */
    private boolean isWhitelisted(String packageName) {
        // For "com.a+com.b" the names com.a and com.b are tested; if either is in pathFilter, the
        // whole row counts as filtered.
        String pkgList[] = packageName.split("\\+");
        if (pkgList == null || pkgList.length == 0) return true;
        final int len = pkgList.length;
        for (int i = 0; i < len; i++) {
            if (pathFilter.containsName(pkgList[i])) {
                return true;
            }
        }
        return false;
    }

    public void setFilterMode(int mode) {
        filterMode = mode;
    }

    @Override
    public boolean execute(CleanTask canceller) {
        this.canceller = canceller;
        try {
            if (listener != null) {
                listener.onScanItem(302, null); // 开始扫描
            }
            scanResidualFiles();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (listener != null) {
                listener.onScanItem(301, null); // 扫描结束
            }
        }
        // The result is false on both the normal and the failing path.
        return false;
    }

    public boolean matchesAnyPattern(String pattern) {
        if (TextUtils.isEmpty(pattern)) return false;
        Pattern p = null;
        try {
            // The pattern must match a whole name, because matches is used rather than find:
            // "com\.foo\..*" matches com.foo.bar, but "foo" does not.
            p = Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            // The syntax error is rethrown as an unchecked exception carrying the pattern text.
            throw new IllegalArgumentException("z.m:\"" + pattern + "\".");
        }
        for (String name : pathFilter.getNames()) {
            Matcher matcher = p.matcher(name);
            if (matcher != null && matcher.matches()) return true;
        }
        return false;
    }
}
