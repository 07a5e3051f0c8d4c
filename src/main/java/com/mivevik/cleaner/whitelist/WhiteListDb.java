/*
 * Stores white-listed junk entries of several kinds in one SQLite table and turns rows back into
 * the matching JunkItem subclasses. Each row's style column names its kind. insertItem and
 * getAllItems share one column mapping: an item's title goes to path, its path to label, its name
 * to desc and its count to desc_id. getInstance opens the database on first use and counts
 * callers, and close shuts it when the last reference is released. getAllItems reads every row
 * into a flat list, while queryByStyle and queryCacheItems run parameterized queries and decode
 * rows through readItem.
 */
package com.mivevik.cleaner.whitelist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.ad.AdItem;
import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderJunk;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WhiteListDb {
    /**
     * Shared instance, null before the first getInstance and after the last close.
     */
    private static WhiteListDb instance;
    private SQLiteDatabase db;
    /**
     * Number of getInstance calls not yet matched by close.
     */
    private static AtomicInteger refCount = new AtomicInteger();

    private WhiteListDb(Context context) {
        WhiteListOpenHelper openHelper = new WhiteListOpenHelper(context);
        db = openHelper.getWritableDatabase();
        Log.i("CleanerDb", "open");
    }

    /**
     * If opening throws, the exception is printed and null is returned, yet the call still adds a
     * reference.
     */
    public static synchronized WhiteListDb getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new WhiteListDb(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refCount.getAndIncrement();
        return instance;
    }

    /**
     * Decodes the current row from style, path and desc_id only. A cache row becomes a single
     * SdCacheItem with cachePath and descId; other styles become their own types, with path as
     * title and desc_id as count.
     */
    private JunkItem readItem(Cursor cursor) {
        JunkItem junkItem = null;
        String style = cursor.getString(cursor.getColumnIndex("style"));
        if ("style_cache".equalsIgnoreCase(style)) {
            junkItem = new SdCacheGroup.SdCacheItem();
            ((SdCacheGroup.SdCacheItem) junkItem).cachePath = cursor.getString(cursor.getColumnIndex("path"));
            ((SdCacheGroup.SdCacheItem) junkItem).descId = cursor.getInt(cursor.getColumnIndex("desc_id"));
        } else {
            if ("style_adv_folder".equalsIgnoreCase(style)) {
                junkItem = new AdItem();
            } else if ("style_apk".equalsIgnoreCase(style)) {
                junkItem = new ApkInfo();
            } else if ("style_empty_folder".equalsIgnoreCase(style)) {
                junkItem = new EmptyFolderJunk();
            } else if ("style_residual".equalsIgnoreCase(style)) {
                junkItem = new ResidualJunk();
            } else if ("style_thumbnail".equalsIgnoreCase(style)) {
                junkItem = new ThumbnailItem();
            }
            junkItem.setCount(cursor.getInt(cursor.getColumnIndex("desc_id")));
            junkItem.setTitle(cursor.getString(cursor.getColumnIndex("path")));
        }
        return junkItem;
    }

    /**
     * Reads up to count rows from the start and casts each decoded item to SdCacheItem, so the
     * cursor must hold cache-style rows.
     */
    private List<SdCacheGroup.SdCacheItem> readCacheItems(Cursor cursor, int count) {
        List<SdCacheGroup.SdCacheItem> result = new ArrayList<>();
        // Restarts at the first row whatever position the cursor had; on an empty cursor
        // isAfterLast is already true and the list stays empty.
        cursor.moveToFirst();
        for (int i = 0; !cursor.isAfterLast() && i < count; i++) {
            SdCacheGroup.SdCacheItem junkItem = (SdCacheGroup.SdCacheItem) readItem(cursor);
            if (junkItem != null) {
                result.add(junkItem);
            }
            cursor.moveToNext();
        }
        return result;
    }

    /**
     * Unlike readItem, this reads every column that exists. Each cache row becomes its own
     * SdCacheGroup holding one child built from path, label, type, desc and desc_id, while other
     * rows fill the parent directly. Returns null if the database is closed.
     */
    public ArrayList<JunkItem> getAllItems() {
        Cursor cursor = null;
        if (db != null) cursor = db.query("white_list", null, null, null, null, null, null);
        ArrayList<JunkItem> whiteList = null;
        if (cursor != null) {
            whiteList = new ArrayList<>();
            String style = null;
            while (cursor.moveToNext()) {
                JunkItem parent = null;
                SdCacheGroup.SdCacheItem cacheItem = null;
                if (-1 != (cursor.getColumnIndex("style"))) {
                    style = cursor.getString(cursor.getColumnIndex("style"));
                    if ("style_cache".equalsIgnoreCase(style)) {
                        parent = new SdCacheGroup();
                    } else if ("style_adv_folder".equalsIgnoreCase(style)) {
                        parent = new AdItem();
                    } else if ("style_apk".equalsIgnoreCase(style)) {
                        parent = new ApkInfo();
                    } else if ("style_empty_folder".equalsIgnoreCase(style)) {
                        parent = new EmptyFolderJunk();
                    } else if ("style_residual".equalsIgnoreCase(style)) {
                        parent = new ResidualJunk();
                    } else if ("style_thumbnail".equalsIgnoreCase(style)) {
                        parent = new ThumbnailItem();
                    }
                }
                if (-1 != (cursor.getColumnIndex("path"))) {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    // For cache rows path is the child's cachePath; for other kinds it becomes the
                    // parent's title, mirroring insertItem.
                    if (parent instanceof SdCacheGroup) {
                        cacheItem = new SdCacheGroup.SdCacheItem();
                        cacheItem.cachePath = path;
                    } else {
                        parent.setTitle(path);
                    }
                }
                if (-1 != cursor.getColumnIndex("label")) {
                    String label = cursor.getString(cursor.getColumnIndex("label"));
                    if (parent instanceof SdCacheGroup) {
                        // Any of these columns may be the first to need the child, so each cache
                        // branch creates it if it is still null.
                        if (cacheItem == null) {
                            cacheItem = new SdCacheGroup.SdCacheItem();
                        }
                        cacheItem.itemName = label;
                    } else {
                        parent.setPath(label);
                    }
                }
                if (-1 != cursor.getColumnIndex("type")) {
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    if (parent instanceof SdCacheGroup) {
                        if (cacheItem == null) {
                            cacheItem = new SdCacheGroup.SdCacheItem();
                        }
                        // Cache rows hold priority as decimal text in type, e.g. "3" gives 3;
                        // other kinds skip this column.
                        cacheItem.priority = Integer.parseInt(type);
                    }
                }
                if (-1 != cursor.getColumnIndex("pkg_name")) {
                    String pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                    // Only cache groups and APK entries take a package name; other kinds ignore
                    // this column.
                    if (parent instanceof SdCacheGroup) {
                        ((SdCacheGroup) parent).setPackageName(pkgName);
                    } else if (parent instanceof ApkInfo) {
                        ((ApkInfo) parent).setPackageName(pkgName);
                    }
                }
                if (-1 != cursor.getColumnIndex("desc")) {
                    String desc = cursor.getString(cursor.getColumnIndex("desc"));
                    if (parent instanceof SdCacheGroup) {
                        if (cacheItem == null) {
                            cacheItem = new SdCacheGroup.SdCacheItem();
                        }
                        cacheItem.description = desc;
                    } else {
                        parent.setName(desc);
                    }
                }

                if (-1 != cursor.getColumnIndex("desc_id")) {
                    int descId = cursor.getInt(cursor.getColumnIndex("desc_id"));
                    if (parent instanceof SdCacheGroup) {
                        if (cacheItem == null) {
                            cacheItem = new SdCacheGroup.SdCacheItem();
                        }
                        cacheItem.descId = descId;
                    } else {
                        parent.setCount(descId);
                    }
                }
                // Each group gets a fresh one-item list, so rows sharing a package are not merged
                // into one group.
                if (parent instanceof SdCacheGroup) {
                    ArrayList<SdCacheGroup.SdCacheItem> item = new ArrayList<SdCacheGroup.SdCacheItem>();
                    item.add(cacheItem);
                    ((SdCacheGroup) parent).setItems(item);
                }
                whiteList.add(parent);
            }
            if (null != cursor) cursor.close();
        }
        return whiteList;
    }

    /**
     * Reads every row the cursor holds.
     */
    protected List<JunkItem> parseItems(Cursor cursor) {
        return parseItems(cursor, cursor.getCount());
    }

    /**
     * Items that decode to null are skipped, so the result can be shorter than count.
     */
    protected List<JunkItem> parseItems(Cursor cursor, int count) {
        List<JunkItem> result = new ArrayList<>();
        cursor.moveToFirst();
        for (int i = 0; !cursor.isAfterLast() && i < count; i++) {
            JunkItem junkItem = readItem(cursor);
            if (junkItem != null) {
                result.add(junkItem);
            }
            cursor.moveToNext();
        }
        return result;
    }

    /**
     * Returns null when the query or decoding throws; the cursor is closed on every path.
     */
    public synchronized List<JunkItem> queryByStyle(String style) {
        List<JunkItem> items = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM white_list WHERE style=?";
            String[] params = new String[1];
            params[0] = style;
            cursor = db.rawQuery(sql, params);
            items = parseItems(cursor);
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
        } catch (Throwable e) {
            if (cursor != null) cursor.close();
        }
        return items;
    }

    /**
     * Matches on both path and the full label, the same pair insertCacheItem writes; returns null
     * if anything throws.
     */
    protected List<SdCacheGroup.SdCacheItem> queryCacheItems(String path, String label) {
        List<SdCacheGroup.SdCacheItem> items = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM white_list WHERE path=? and label=?";
            String[] params = new String[2];
            params[0] = path;
            params[1] = label;
            cursor = db.rawQuery(sql, params);
            items = readCacheItems(cursor, cursor.getCount());
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
        } catch (Throwable e) {
            if (cursor != null) cursor.close();
        }
        return items;
    }

    /**
     * Style comes from the item's class. An item of none of these five types gets no style, and
     * because style is NOT NULL the insert returns -1 and the method returns false.
     */
    public synchronized boolean insertItem(JunkItem junkItem) {
        boolean succeed = false;
        if (junkItem != null) {
            ContentValues cv = new ContentValues();
            if (junkItem instanceof AdItem) {
                cv.put("style", "style_adv_folder");
            } else if (junkItem instanceof ApkInfo) {
                ApkInfo apk = (ApkInfo) junkItem;
                cv.put("pkg_name", apk.getPackageName());
                cv.put("style", "style_apk");
            } else if (junkItem instanceof ThumbnailItem) {
                cv.put("style", "style_thumbnail");
            } else if (junkItem instanceof ResidualJunk) {
                cv.put("style", "style_residual");
            } else if (junkItem instanceof EmptyFolderJunk) {
                cv.put("style", "style_empty_folder");
            }
            cv.put("path", junkItem.getTitle());
            // type is stored as text, e.g. type 2 becomes "2".
            cv.put("type", String.valueOf(junkItem.getType()));
            cv.put("label", junkItem.getPath());
            cv.put("desc", junkItem.getName());
            cv.put("desc_id", junkItem.getCount());
            succeed = db.insert("white_list", null, cv) != -1;
        }
        return succeed;
    }

    /**
     * If a row already matches cachePath and the label, this returns true without inserting. The stored
     * label is groupName, a space, then itemName, e.g. "Cache" and "Thumbs" become "Cache Thumbs".
     */
    public synchronized boolean insertCacheItem(String pkgName, String groupName, SdCacheGroup.SdCacheItem item) {
        boolean succeed = false;
        if (item != null) {
            List<SdCacheGroup.SdCacheItem> items = queryCacheItems(item.cachePath, groupName + " " + item.itemName);
            if (items != null && items.size() > 0) {
                succeed = true;
            } else {
                ContentValues cv = new ContentValues();
                cv.put("pkg_name", pkgName);
                cv.put("style", "style_cache");
                cv.put("path", item.cachePath);
                // Priority goes in as text, and getAllItems parses it back with Integer.parseInt.
                cv.put("type", String.valueOf(item.priority));
                cv.put("label", groupName + " " + item.itemName);
                cv.put("desc", item.description);
                cv.put("desc_id", item.descId);
                succeed = db.insert("white_list", null, cv) != -1;
            }
        }
        return succeed;
    }

    /**
     * Closing only at zero keeps one holder's close from shutting the connection under others;
     * clearing instance lets the next getInstance reopen it.
     */
    public void close() {
        // Locks the class, as getInstance does, so the last close and a new getInstance never overlap.
        synchronized (WhiteListDb.class) {
            int res = refCount.decrementAndGet();
            if (res == 0) {
                if (db != null) {
                    Log.i("CleanerDb", "closeDb");
                    db.close();
                    db = null;
                    instance = null;
                }
            }
        }
    }

    /**
     * The delete key depends on the type. Empty-folder and thumbnail entries remove every row of
     * that style. APK entries match on path alone. Cache groups match the first child's cachePath with
     * the cache style. Residual and ad entries match on path plus style. Returns true only when at
     * least one row was removed; an exception gives false.
     */
    public synchronized boolean deleteItem(JunkItem junkItem) {
        boolean succeed = false;
        if (junkItem != null && db != null) {
            try {
                if (junkItem instanceof EmptyFolderJunk) {
                    succeed = db.delete("white_list", "style=?",
                            new String[] { "style_empty_folder" }) > 0;
                } else if (junkItem instanceof ThumbnailItem) {
                    succeed = db.delete("white_list", "style=?",
                            new String[] { "style_thumbnail" }) > 0;
                } else if (junkItem instanceof ApkInfo) {
                    succeed = db.delete("white_list", "path=?",
                            new String[] { junkItem.getTitle() }) > 0;
                } else if (junkItem instanceof SdCacheGroup) {
                    List<SdCacheGroup.SdCacheItem> items = ((SdCacheGroup) junkItem).getItems();
                    if (items != null && items.size() > 0 && items.get(0) != null) {
                        succeed = db.delete("white_list", "path=? and style=?",
                                new String[] { items.get(0).cachePath, "style_cache" }) > 0;
                    }
                } else if (junkItem instanceof ResidualJunk) {
                    succeed = db.delete("white_list", "path=? and style=?",
                            new String[] {junkItem.getTitle(), "style_residual" }) > 0;
                } else if (junkItem instanceof AdItem) {
                    succeed = db.delete("white_list", "path=? and style=?",
                            new String[] {junkItem.getTitle(), "style_adv_folder" }) > 0;
                }
            } catch (Exception e) {
            }
        }

        return succeed;
    }
}
