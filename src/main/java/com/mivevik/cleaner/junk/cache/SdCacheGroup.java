/*
 * Holds one app's cache folder entries and sums their sizes. scanAppCaches fills a group through
 * setItems, sorts the items largest first with compareTo, and reads getTotalSize and getSize.
 * applySelectionToItems copies a group's selection to its items and posts them to CleanerManager.
 */
package com.mivevik.cleaner.junk.cache;

import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.junk.manager.CleanerManager;

import java.util.List;

public class SdCacheGroup extends JunkItem {
    private String packageName;
    private List<SdCacheItem> items;

    public SdCacheGroup() {
        setType(JunkType.JUNK_TYPE_SDCACHE);
    }

    /**
     * Works on the group passed in, not on this: it copies that group's isSelected() to each of
     * its items, then posts that item list to CleanerManager with 7.
     */
    public void applySelectionToItems(SdCacheGroup group) {
        List<SdCacheItem> items = group.getItems();
        if (group.isSelected()) {
            for(SdCacheItem item : items){
                item.checked = true;
            }
        } else {
            for(SdCacheItem item : items){
                item.checked = false;
            }
        }
        CleanerManager.postItems(items, 7);
    }

    public void setItems(List<SdCacheItem> items) {
        this.items = items;
    }

    /**
     * Summed from the current items on each call, so removing items lowers the result; setItems
     * must be called first, because a null list makes the loop throw.
     */
    @Override
    public long getSize() {
        long size = 0l;
        if(this != null) {
            for(SdCacheGroup.SdCacheItem item : getItems()){
                size += item.size;
            }
        }
        return size;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<SdCacheItem> getItems() {
        return items;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Gives the same sum as getSize; scanAppCaches reads it before ignored items are removed.
     */
    public long getTotalSize(){
        long size = 0l;
        if(this != null) {
            for(SdCacheItem item : getItems()){
                size += item.size;
            }
        }
        return size;
    }

    /**
     * One cache folder found for an app; sorting a list of these puts the largest first.
     */
    public static class SdCacheItem extends JunkItem implements Comparable{
        public String itemName;// 缓存项名称
        public String description;// 缓存描述
        public String cachePath;// 缓存路径
        public long size;// 缓存大小
        public boolean checked;// 选择状态
        public int descId;// 缓存描述ID
        public int priority;

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public void setSize(long size) {
            this.size = size;
        }

        @Override
        public void setSelected(boolean checked) {
            this.checked = checked;
        }

        @Override
        public boolean isSelected() {
            return checked;
        }

        /**
         * Passing any other type throws ClassCastException.
         */
        @Override
        public int compareTo(Object o) {
            return compareBySize((SdCacheItem) o);
        }

        /***
         * 按照缓存的大小降序排序
         */
        public int compareBySize(SdCacheItem other) {
            // Returns 1 when this item is smaller, so an item of size 10 compared with one of 30
            // gives 1 and sorts after it.
            return this.size < other.size ? 1 : (this.size == other.size ? 0 : -1);
        }
    }
}
