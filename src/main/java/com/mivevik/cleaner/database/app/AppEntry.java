/*
 * Holds one app's display label and package name, the two values AppManager builds from the
 * package manager and stores in apps_in_device.
 */
package com.mivevik.cleaner.database.app;

public class AppEntry {

    private String label;
    private String pkgName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
