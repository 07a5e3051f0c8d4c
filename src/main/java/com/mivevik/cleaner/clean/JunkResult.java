/*
 * Turns a CleanerManager's scan results into one ordered list of display rows. buildResults writes
 * header rows (category 0, made by newGroup), each followed by its member rows; category and type
 * say which fields a row fills. The per-row methods branch on category to compute sizes, selection
 * state, children and removals from the field that category set. Rows keep references to the
 * manager's own lists, so item selection changes show through them. compareTo puts rows with a
 * larger getSortSize first.
 */
package com.mivevik.cleaner.clean;

import com.mivevik.cleaner.clean.ad.AdItem;
import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderJunk;
import com.mivevik.cleaner.junk.manager.CleanerManager;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.scan.app.AppJunkItem;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailItem;
import com.mivevik.cleaner.process.AppProcessItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通用扫描结果Item
 * 
 */
public class JunkResult implements Serializable, Comparable {

    /**
     * Decides which fields the row fills. buildResults uses 0 for headers; 1, 14, 9 and 8 for type
     * 11 members; 10 for process rows; 7 for apk rows; 3 for residual rows; 6 for ad rows.
     */
    private int category;
    /**
     * Shared by a header and its members; checkCleanable branches on this, not on category.
     */
    private int type;
    /**
     * Set only on header rows by newGroup; getSortSize and sumSelected never read it.
     */
    private long totalSize;
    private List<AppProcessItem> processes;
    private List<AppJunkItem> appCaches;
    private List<SdCacheGroup.SdCacheItem> cacheItems;
    private List<ThumbnailItem> thumbnails;
    private ApkInfo apkInfo;
    /**
     * Set on apk, residual and ad rows to a whole manager list; this class never reads it back.
     */
    private List<? extends Object> items;// 单项的Items
    private SdCacheGroup cacheGroup;
    private AppProcessItem process;
    private AdItem adItem;
    private ResidualJunk residualJunk;
    private EmptyFolderJunk emptyFolders;

    /**
     * Static scratch reference, reassigned for each member row buildResults creates. After a build
     * it points at the last such row.
     */
    private static JunkResult current;
    /**
     * newGroup sets this to the count passed in, e.g. the number of processes for the type 7
     * header.
     */
    private int sectionCount;// section包含的item个数
    private boolean cleanable = false;
    private boolean allSelected;// 全选中
    private boolean selected = false;
    private boolean removable = false;// 判断类目是否可以移除
    private boolean expanded = false;// 判断列表项是否展开

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int cat) {
        this.category = cat;
    }

    public void setApkInfo(ApkInfo info) {
        this.apkInfo = info;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public SdCacheGroup getCacheGroup() {
        return cacheGroup;
    }

    public void setCacheGroup(SdCacheGroup cacheGroup) {
        this.cacheGroup = cacheGroup;
    }

    public void setProcess(AppProcessItem item) {
        this.process = item;
    }

    public AppProcessItem getProcess() {
        return process;
    }

    public void setAllSelected(boolean flag) {
        this.allSelected = flag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setItems(List<? extends Object> items) {
        this.items = items;
    }

    /**
     * 判断该类型下的所有项是否都已选中
     */
    public boolean checkCleanable(CleanerManager manager) {
        // Reads the manager's current lists rather than this row's fields, so the answer covers
        // the whole section. For types 17, 13 and 12, a null or empty list counts as fully
        // selected and returns true.
        if (type == 17) {
            List<AdItem> entries = manager.adFolders;
            if (entries != null && entries.size() > 0) {
                for (AdItem item : entries) {
                    if (!item.isSelected()) {
                        return false;
                    }
                }
            }
            return true;
        } else if (type == 13) {
            List<ApkInfo> entries = manager.apkFiles;
            if (entries != null && entries.size() > 0) {
                for (ApkInfo item : entries) {
                    if (!item.isSelected()) {
                        return false;
                    }
                }
            }
            return true;
        } else if (type == 12) {
            List<ResidualJunk> entries = manager.residuals;
            if (entries != null && entries.size() > 0) {
                for (ResidualJunk item : entries) {
                    if (!item.isSelected()) {
                        return false;
                    }
                }
            }
            return true;
        } else if (type == 11) {
            // Type 11 spans four sources and needs cacheGroups, appCaches, emptyFolders and
            // thumbnails all non-null.
            for (SdCacheGroup cacheGroup : manager.cacheGroups) {
                for (SdCacheGroup.SdCacheItem item : cacheGroup.getItems()) {
                    if (!item.checked) {
                        return false;
                    }
                }
            }
            for (AppJunkItem item : manager.appCaches) {
                if (!item.isSelected()) {
                    return false;
                }
            }
            EmptyFolderJunk selection = manager.emptyFolders;
            // Empty folders block the result only when there are paths; with no paths their
            // selection flag is ignored.
            if (selection.getPaths().size() > 0 && !selection.isSelected()) {
                return false;
            }
            for (ThumbnailItem item : manager.thumbnails) {
                if (!item.isSelected()) {
                    return false;
                }
            }
            return true;
        } else if (type == 7) {
            List<AppProcessItem> packages = manager.packages;
            if (packages != null) {
                // Example: three processes with one unselected returns false at that item.
                for (AppProcessItem item : packages) {
                    if (!item.isSelected()) {
                        return false;
                    }
                }
                return true;
            }
        }
        // Reached for any other type, and for type 7 when packages is null.
        return false;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSectionCount(int count) {
        this.sectionCount = count;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isRemovable() {
        return removable;
    }

    private void setResidualJunk(ResidualJunk residualJunk) {
        this.residualJunk = residualJunk;
    }

    private void setEmptyFolders(EmptyFolderJunk emptyFolders) {
        this.emptyFolders = emptyFolders;
    }

    private void setCacheItems(List<SdCacheGroup.SdCacheItem> files) {
        this.cacheItems = files;
    }

    private void setThumbnails(List<ThumbnailItem> items) {
        this.thumbnails = items;
    }

    public ResidualJunk getResidualJunk() {
        return residualJunk;
    }

    public EmptyFolderJunk getEmptyFolders() {
        return emptyFolders;
    }

    public List<ThumbnailItem> getThumbnails() {
        return thumbnails;
    }

    private void setAdItem(AdItem item) {
        this.adItem = item;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    private void setAppCaches(List<AppJunkItem> files) {
        this.appCaches = files;
    }

    private void setProcesses(List<AppProcessItem> processes) {
        this.processes = processes;
    }

    public int getType() {
        return type;
    }

    @Override
    public int compareTo(Object another) {
        // Casts without checking, so comparing against anything that is not a JunkResult throws
        // ClassCastException.
        return compareByValue((JunkResult) another);
    }

    /**
     * 降序
     */
    public int compareByValue(JunkResult another) {
        // Returns -1 when this row is bigger, so Collections.sort puts larger rows first. For
        // example, 500 against 200 gives -1, 200 against 500 gives 1, and equal sizes or a null
        // argument give 0.
        int result = 0;
        if (another != null) {
            if (getSortSize() > another.getSortSize()) {
                result = -1;
            } else if (getSortSize() < another.getSortSize()) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Headers (category 0) give 0 here because their totalSize is not read. Category 1 needs
     * appCaches non-null and category 14 needs cacheGroup non-null. Otherwise the first single item
     * that is set wins.
     */
    public long getSortSize() {
        // Recomputed on every call. For category 1 that means walking the whole appCaches list
        // during each comparison while sorting.
        if (category == 1) {
            return sumAppCacheSize();
        } else if (category == 14) {
            return cacheGroup.getSize();
        } else if (residualJunk != null) {
            return residualJunk.getSize();
        } else if (apkInfo != null) {
            // 同某个单项的大小比较
            return apkInfo.getSize();
        } else if (adItem != null) {
            // 同某个单项的大小比较
            return adItem.getSize();
        }
        return 0;
    }

    /**
     * Category的显示选中状态
     */
    public boolean isCateSelected() {
        boolean flag;
        // Category 1 with a null or empty appCaches counts as selected, while categories 14 and 8
        // with nothing to check count as not selected.
        if (category == 1) {
            if (appCaches != null && appCaches.size() > 0) {
                for (AppJunkItem item : appCaches) {
                    if (!item.isSelected()) {
                        return false;
                    }
                }
            }
            flag = true;
        } else if (category == 14) {
            if (cacheItems != null && cacheItems.size() > 0) {
                for (SdCacheGroup.SdCacheItem item : cacheItems) {
                    if (!item.checked) {
                        return false;
                    }
                }
                return true;
            }
            flag = false;
        } else if (category == 9) {
            // A null emptyFolders reads as not selected.
            flag = emptyFolders != null ? emptyFolders.isSelected() : false;
        } else if (category == 8) {
            if (thumbnails != null && thumbnails.size() > 0) {
                for (ThumbnailItem item : thumbnails) {
                    if (!item.isSelected()) {
                        return false;
                    }
                }
                return true;
            }
            flag = false;
        } else if (adItem != null) {
            flag = adItem.isSelected();
        } else if (apkInfo != null) {
            flag = apkInfo.isSelected();
        } else if (residualJunk != null) {
            flag = residualJunk.isSelected();
        } else if (process != null) {
            flag = process.isSelected();
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 计算某一类型总大小
     */
    public static long sumProcessSizes(List<AppProcessItem> entries) {
        // A null list gives 0. Every process is counted whether selected or not; this gives the
        // process header's total.
        long total = 0;
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                AppProcessItem junkItem = entries.get(i);
                total += junkItem.getSize();
            }
        }
        return total;
    }

    /**
     * 选中大小
     */
    public long sumSelected() {
        long size = 0;
        // Among category 0 rows only type 7 headers count, and they need processes non-null. Category
        // 1 needs appCaches non-null and category 14 needs cacheGroup non-null. Category 10 rows
        // reach the last branch and give 0, since process is not read there.
        if (category == 0) {
            if (type == 7) {
                for (int i = 0; i < processes.size(); i++) {
                    AppProcessItem junkItem = processes.get(i);
                    if (junkItem.isSelected()) {
                        size += junkItem.getSize();
                    }
                }
            }
        } else if (category == 1) {
            // Only selected items count. Example: caches of 100 and 50 bytes with only the first
            // selected give 100.
            for (AppJunkItem item : appCaches) {
                if (item.isSelected()) {
                    size += item.getSize();
                }
            }
        } else if (category == 14) {
            for (SdCacheGroup.SdCacheItem item : cacheGroup.getItems()) {
                // Reads the checked and size fields directly, with no accessors.
                if (item.checked) {
                    size += item.size;
                }
            }
        } else if (category == 9) {
            if (emptyFolders != null) {
                // Adds the whole empty-folder set's size at once, or nothing at all; there is no
                // per-path selection here.
                if (emptyFolders.isSelected()) {
                    size += emptyFolders.getSize();
                }
            }
        } else if (category == 8) {
            if (thumbnails != null && thumbnails.size() > 0) {
                for (int j = 0; j < thumbnails.size(); j++) {
                    ThumbnailItem junkItem = thumbnails.get(j);
                    if (junkItem.isSelected())
                        size += junkItem.getSize();
                }
            }
        } else {
            // 同某个单项的大小比较
            if (residualJunk != null) {
                if (residualJunk.isSelected()) {
                    size += residualJunk.getSize();
                }
            } else if (apkInfo != null) {
                if (apkInfo.isSelected()) {
                    size += apkInfo.getSize();
                }
            } else if (adItem != null) {
                if (adItem.isSelected()) {
                    size += adItem.getSize();
                }
            }
        }
        return size;
    }

    /**
     * 计算apk大小
     */
    public long sumAppCacheSize() {
        long total = 0;
        // Requires appCaches non-null. Only category 1 rows set it.
        for (AppJunkItem item : appCaches) {
            total += item.getSize();
        }
        return total;
    }

    /**
     * 计算空文件夹大小
     */
    public long sumThumbnailSize() {
        long total = 0;
        // Requires thumbnails non-null. Only category 8 rows set it.
        for (ThumbnailItem item : thumbnails) {
            total += item.getSize();
        }
        return total;
    }

    /**
     * 计算具体类型的大小总和
     */
    public static long sumSizes(List<? extends JunkItem> datas) {
        // Counts every item's size, selected or not. An empty list gives 0; a null list throws
        // when iterated.
        long totalSize = 0;
        for (JunkItem item : datas) {
            totalSize += item.getSize();
        }
        return totalSize;
    }

    public List<? extends Object> getChildItems() {
        // Returns the row's live list, so changes made through it reach the manager's list for
        // categories 1 and type 7 headers. Other rows give null.
        if (getCategory() == 14) {
            return this.cacheItems;
        } else if (getCategory() == 1) {
            return this.appCaches;
        } else if (getCategory() == 0 && getType() == 7) {
            return this.processes;
        }
        return null;
    }

    public void setExpanded(boolean flag) {
        this.expanded = flag;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setCleanable(boolean flag) {
        this.cleanable = flag;
    }

    public boolean isCleanable() {
        return cleanable;
    }

    public Object getItemAt(int index) {
        // An index past the end, or a category this switch does not handle, gives null. A negative
        // index is not checked, so the list's get throws.
        Object item = null;
        switch (getCategory()) {
            case 0:
                if (getType() == 7 && this.processes != null && index < this.processes.size()) {
                    item = this.processes.get(index);
                }
                break;
            case 1:
                if (this.appCaches != null && index < this.appCaches.size()) {
                    item = this.appCaches.get(index);
                }
                break;
            case 14:
                if (this.cacheItems != null && index < this.cacheItems.size()) {
                    item = this.cacheItems.get(index);
                }
                break;
            default:
                break;
        }
        return item;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public int countItems() {
        // Only categories 14 and 1 report a count. A type 7 process header gives 0 here, even
        // though getChildItems returns its list.
        int count = 0;
        if (getCategory() == 14) {
            if (cacheItems != null) {
                count = cacheItems.size();
            }
        } else if (getCategory() == 1) {
            if (appCaches != null) {
                count = appCaches.size();
            }
        }
        return count;
    }

    /**
     * Removes from the held list itself. For category 1 that is manager.appCaches as stored by
     * buildResults, so the manager sees the removal. A negative index throws.
     */
    public void removeItemAt(int index) {
        if (getCategory() == 14) {
            if (cacheItems != null && index < cacheItems.size()) {
                cacheItems.remove(index);
            }
        } else if (getCategory() == 1) {
            if (appCaches != null && index < appCaches.size()) {
                appCaches.remove(index);
            }
        }
    }

    public static ArrayList<JunkResult> buildResults(CleanerManager manager) {
        // Builds sections in this fixed order: the process header with one category 10 row per
        // process, the type 11 header, the category 1 app-cache row, sorted category 14 rows, the
        // empty-folder row, the thumbnail row, then the apk, residual and ad sections, each as a
        // header followed by its member rows.
        ArrayList<JunkResult> list = new ArrayList<JunkResult>();
        int sysNum = 0;
        int noUsedNum = 0;// 电子垃圾
        int residualCount = 0;
        int entryCount = 0;

        // Only packages is checked for null. cacheGroups, appCaches, thumbnails, apkFiles,
        // residuals and adFolders must be non-null.
        if (manager.packages != null) {
            sysNum = manager.packages.size();
            if (sysNum > 0) {
                // The header total counts every process, whether selected or not.
                JunkResult group = newGroup(7, sysNum, sumProcessSizes(manager.packages));
                group.setProcesses(manager.packages);
                list.add(group);
                for (int i = 0; i < sysNum; i++) {
                    JunkResult child = new JunkResult();
                    // Process rows start unselected, while category 1 and 14 rows start selected.
                    child.setSelected(false);
                    child.setCategory(10);
                    child.setType(7);
                    child.setProcess(manager.packages.get(i));
                    list.add(child);
                }
            }
        }

        List<SdCacheGroup> sdcacheList = manager.cacheGroups;
        // Each cache group, app cache and thumbnail counts once, and the empty-folder set adds
        // one. Example: 2 groups, 3 app caches, 0 thumbnails and non-empty folders give 6.
        int soft_empty_num = sdcacheList.size() + manager.appCaches.size() + manager.thumbnails.size();
        if (manager.emptyFolders != null && manager.emptyFolders.getPaths().size() > 0) {
            soft_empty_num++;
        }
        if (soft_empty_num > 0) {
            long soft_empty_size = 0;
            if (sdcacheList.size() > 0) {
                // sumSizes accepts this list as JunkItem values, so each group adds its own
                // getSize as a whole.
                soft_empty_size = sumSizes(sdcacheList);
            }
            if (manager.appCaches.size() > 0) {
                soft_empty_size = soft_empty_size + sumSizes(manager.appCaches);
            }
            if (manager.thumbnails.size() > 0) {
                soft_empty_size = soft_empty_size + sumSizes(manager.thumbnails);
            }
            if (manager.emptyFolders != null && manager.emptyFolders.getPaths().size() > 0) {
                soft_empty_size = soft_empty_size + manager.emptyFolders.getSize();
            }
            JunkResult soft_empty = newGroup(11, soft_empty_num, soft_empty_size);
            list.add(soft_empty);
        }
        JunkResult group = null;

        if (manager.appCaches.size() > 0) {
            // Sorts the manager's own list in place, so later reads of appCaches see the new
            // order.
            Collections.sort(manager.appCaches);
            current = new JunkResult();
            current.setSelected(true);
            current.setCategory(1);
            current.setType(11);
            current.setAppCaches(manager.appCaches);
            list.add(current);
        }


        noUsedNum = sdcacheList.size();
        if (noUsedNum > 0) {
            List<JunkResult> sortList = new ArrayList<JunkResult>(noUsedNum);
            for (int i = 0; i < noUsedNum; i++) {
                SdCacheGroup sdcacheItem = sdcacheList.get(i);
                // Groups with no items get no row, yet they still counted toward the type 11
                // header's count and size above.
                if (sdcacheItem.getItems().size() > 0) {
                    current = new JunkResult();
                    current.setSelected(true);
                    current.setCategory(14);
                    current.setCacheGroup(sdcacheItem);
                    current.setType(11);
                    current.setCacheItems(sdcacheItem.getItems());
                    sortList.add(current);
                }
            }
            // Sorts these rows by cache group size, largest first, before appending them after the
            // app-cache row.
            Collections.sort(sortList);
            list.addAll(sortList);
        }

        // Requires manager.emptyFolders non-null here.
        if (manager.emptyFolders.getPaths().size() > 0) {
            current = new JunkResult();
            current.setCategory(9);
            current.setType(11);
            current.setEmptyFolders(manager.emptyFolders);
            list.add(current);
        }

        if (manager.thumbnails.size() > 0) {
            current = new JunkResult();
            current.setCategory(8);
            current.setType(11);
            current.setThumbnails(manager.thumbnails);
            list.add(current);
        }

        entryCount = manager.apkFiles.size();
        if (entryCount > 0) {
            group = newGroup(13, entryCount, sumSizes(manager.apkFiles));
            list.add(group);
            List<JunkResult> sortList = new ArrayList<JunkResult>(manager.apkFiles.size());
            // These rows keep the order of apkFiles and are not sorted.
            for (int i = 0; i < entryCount; i++) {
                ApkInfo junkItem = manager.apkFiles.get(i);
                current = new JunkResult();
                current.setCategory(7);
                current.setType(13);
                current.setApkInfo(junkItem);
                current.setItems(manager.apkFiles);
                sortList.add(current);
            }
            list.addAll(sortList);
        }

        residualCount = manager.residuals.size();
        if (residualCount > 0) {
            group = newGroup(12, residualCount, sumSizes(manager.residuals));
            list.add(group);
            List<JunkResult> sortList = new ArrayList<JunkResult>(manager.residuals.size());
            for (int i = 0; i < residualCount; i++) {
                ResidualJunk junkItem = manager.residuals.get(i);
                current = new JunkResult();
                current.setCategory(3);
                current.setType(12);
                current.setResidualJunk(junkItem);
                current.setItems(manager.residuals);
                sortList.add(current);
            }
            // Residual rows are sorted by residual size, largest first. Ad rows below are sorted
            // the same way by ad size.
            Collections.sort(sortList);
            list.addAll(sortList);
        }

        entryCount = manager.adFolders.size();
        if (entryCount > 0) {
            group = newGroup(17, entryCount, sumSizes(manager.adFolders));
            list.add(group);
            List<JunkResult> sortList = new ArrayList<JunkResult>(manager.adFolders.size());
            for (int i = 0; i < entryCount; i++) {
                AdItem junkItem = manager.adFolders.get(i);
                current = new JunkResult();
                current.setCategory(6);
                current.setType(17);
                current.setAdItem(junkItem);
                current.setItems(manager.residuals);
                sortList.add(current);
            }
            Collections.sort(sortList);
            list.addAll(sortList);
        }

        return list;
    }

    /**
     * 分组标题项
     */
    private static JunkResult newGroup(int type, int sectionCount, long totalSize) {
        // Header rows carry only category 0, type, member count and total; their selection flag
        // keeps its default of false.
        JunkResult group = new JunkResult();
        group.setCategory(0);
        group.setTotalSize(totalSize);
        group.setType(type);
        group.setSectionCount(sectionCount);
        return group;
    }
}
