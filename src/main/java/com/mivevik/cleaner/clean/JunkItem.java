/*
 * Serializable abstract base for one scanned junk entry. It holds descriptive strings, a byte
 * size, a count, a selection flag and a JunkType tag behind plain accessors. JunkResult.sumSizes
 * adds up getSize across lists of these to build header totals.
 */
package com.mivevik.cleaner.clean;

import java.io.Serializable;

public abstract class JunkItem implements Serializable {
    private String title;
    /**
     * Protected rather than private, so subclasses can read or change it without calling
     * setSelected.
     */
    protected boolean selected;
    private long size;// 大小
    private int count;// 数目
    private String path;
    private String name;
    private JunkType type;
    private String displayName;

    /**
     * Stored as given by setType and never read or interpreted inside this class.
     */
    public enum JunkType {
        JUNK_TYPE_APK, JUNK_TYPE_SDCACHE, JUNK_TYPE_ADV_FOLDER, JUNK_TYPE_RESIDUAL, JUNK_TYPE_THUMBNAILS, JUNK_TYPE_SYSTEM_CACHE, JUNK_TYPE_EMPTY_FOLDERS;

    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setType(JunkType type) {
        this.type = type;
    }

    public JunkType getType() {
        return type;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

}
