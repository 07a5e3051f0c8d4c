/*
 * Holds what is known about one archive file found on storage: its size, package name, version,
 * install state and a status code, on top of the title, display name, path and selection kept by
 * JunkItem. Two instances are equal when their package names match, so lists of them treat
 * archives of the same package as the same item.
 */
package com.mivevik.cleaner.apk;

import com.mivevik.cleaner.clean.JunkItem;

public class ApkInfo extends JunkItem
{
    private long fileSize;

    private boolean marked;

    private String packageName;

    private boolean installed = false;// 该程序是否已经安装

    private int status;// apk状态：0 比已安装版本旧，1 相同或未安装，2 比已安装版本新，3 无法解析
    
    private String versionName;
    
    private int versionCode;
    
    public void setVersionCode(int versionCode)
    {
        this.versionCode = versionCode;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setMarked(boolean marked)
    {
        this.marked = marked;
    }

    public void setInstalled(boolean installed)
    {
        this.installed = installed;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setVersionName(String versionName)
    {
        this.versionName = versionName;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality ignores path and version: only a non-null package name on the other object that
        // equals this one's counts, and a null name on the other side is never equal.
        if (o == null || !(o instanceof ApkInfo))
            return false;
        ApkInfo info = (ApkInfo) o;
        if (info == null || info.getPackageName() == null)
            return false;
        if (info.getPackageName().equals(getPackageName()))
            return true;
        return false;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    @Override
    public int hashCode()
    {
        // Every instance hashes to 0, so hash-based collections put them all in one bucket and
        // decide matches through equals on the package name.
        return 0;
    }

    public boolean isMarked()
    {
        return marked;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public int getVersionCode()
    {
        return versionCode;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public boolean isInstalled()
    {
        return installed;
    }

    public int getStatus()
    {
        return status;
    }

}
