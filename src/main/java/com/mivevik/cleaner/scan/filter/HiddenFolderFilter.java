/*
 * Static checks used by scanning. isHiddenFolder is true for an existing file whose absolute path
 * contains any listed folder name anywhere, not only as the last part. isExcludedPackage is an
 * exact, case-sensitive match against the excluded package list. Null, missing or empty input
 * gives false.
 */
package com.mivevik.cleaner.scan.filter;

import android.text.TextUtils;

import java.io.File;

public class HiddenFolderFilter {
    public static final String[] HIDDEN_FOLDER_NAMES = new String[]{
            ".cy_secret_box",
            ".EncryptedFolder",
    };

    public static final String[] EXCLUDED_PACKAGES = new String[]{
            "top.com.mobogenie.free",
            "com.mobogenie.pictures",
            "com.cshare",
    };

    public static boolean isHiddenFolder(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }

        for (String name : HIDDEN_FOLDER_NAMES) {
            if (dir.getAbsolutePath().contains(name)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isExcludedPackage(String package_) {
        if (TextUtils.isEmpty(package_)) {
            return false;
        }

        for (String str : EXCLUDED_PACKAGES) {
            if (str.equals(package_)) {
                return true;
            }
        }

        return false;
    }
}
