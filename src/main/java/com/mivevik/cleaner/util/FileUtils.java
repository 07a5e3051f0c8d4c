/*
 * File helpers for the cleaner: recursive size and delete over java.io.File, adding or removing a
 * trailing separator, and the database file's location in the app's internal files directory. Both
 * delete methods are synchronized on the class, so they never run at the same time.
 */
package com.mivevik.cleaner.util;

import android.text.TextUtils;

import com.mivevik.cleaner.SecurityApplication;

import java.io.File;

public class FileUtils {

    /**
     * Sums file lengths depth-first and adds the directory's own length(). A plain file, an empty
     * directory or an unreadable one adds only file.length().
     */
    public static long getFolderSize(File file) {
        long size = 0;
        File[] fileList = file.listFiles();
        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        }
        return size + file.length();
    }

    /**
     * 获取database数据库的文件路径
     */
    public static String getDatabasePath() {
        // The separator is added if missing, so the file name always joins the directory
        // correctly.
        String dir = ensureTrailingSeparator(SecurityApplication.getInstance().getFilesDir().getAbsolutePath());
        return dir + "cycleanbases.db";
    }

    /**
     * Null or empty becomes a lone separator; "/data" becomes "/data/", and "/data/" is unchanged.
     */
    public static String ensureTrailingSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            path = File.separator;
        } else {
            if (path.charAt(path.length() - 1) != File.separatorChar) {
                path += File.separatorChar;
            }
        }
        return path;
    }

    /**
     * Null and empty are returned as they are, and so is any single character, including the root
     * "/". Otherwise at most one trailing separator is removed: "/a//" becomes "/a/".
     */
    public static String stripTrailingSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (path.length() == 1) {
            return path;
        }
        if (path.charAt(path.length() - 1) == File.separatorChar) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * 递归删除文件夹
     */
    public synchronized static boolean deleteRecursively(String path) {
        boolean result = false;
        try {
            // An empty path or a missing file counts as success.
            if (TextUtils.isEmpty(path)) return true;
            File file = new File(path);
            if (!file.exists()) return true;
            if (file.isFile()) {
                result = file.delete();
            } else if (file.isDirectory()) {
                // Child delete results are ignored. Only the final delete of the directory decides
                // the result, and that delete fails if any child is left.
                File[] list = file.listFiles();
                if (list != null) {
                    for (File item : list) {
                        if (item != null && item.isFile()) {
                            item.delete();
                        } else if (item != null && item.isDirectory()) {
                            deleteRecursively(item.getAbsolutePath());
                        }
                    }
                }
                result = file.delete();
            }
        } catch (Exception e) {
            // Exceptions are printed and return false.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes a single entry without recursion, so a non-empty directory returns false. An empty
     * path or a missing file returns true.
     */
    public synchronized static boolean deleteFile(String path) {
        boolean result = true;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                if (file.isFile()) {
                    result = file.delete();
                } else {
                    result = file.delete();
                }
            }
        }
        return result;
    }

}
