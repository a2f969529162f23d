/*
 * Holds one app's package name, label, size, path and selection flag, and orders instances by size
 * with the largest first.
 */
package com.fennolor.cleanerboosterapp.utils;

/**
 * A pojo class for JunkApp
 */
public class JunkAppInfo implements Comparable {
    private String packageName;
    private String label;
    private long size;
    private boolean checked;
    private String path;
    private String fullName;

    /**
     * Compares the other item's size with this one's, so a 100-byte item compared with a 300-byte
     * one gives a positive result and sorts after it.
     */
    public int compareBySize(JunkAppInfo app) {
        return Long.compare(app.size, this.size);
    }

    public String getLabel() {
        return label;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The natural ordering delegates to compareBySize; passing anything other than a JunkAppInfo
     * throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareBySize((JunkAppInfo) another);
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPath() {
        return path;
    }
    public long getSize() {
        return size;
    }
}
