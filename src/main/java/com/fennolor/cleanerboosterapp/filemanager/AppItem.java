/*
 * Wraps an installed app's ApplicationInfo with its size and a selection flag, all set and read
 * through plain accessors. Ordering goes through compareTo, which hands off to compareItems.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.content.pm.ApplicationInfo;

/**
 * Custom item class to show app item at file manager.
 */
public class AppItem implements Comparable {

    private ApplicationInfo appInfo = null;

    private boolean selected = false;

    private long size = 0;

    public int compareItems(AppItem other) {

        return 0;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int compareTo(Object another) {
        // The raw Comparable argument is cast directly, so comparing against anything that is not
        // an AppItem throws ClassCastException.
        return compareItems((AppItem) another);
    }

}
