package com.fennolor.cleanerboosterapp.appusage;

import android.content.pm.PackageManager;

import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

import java.util.Calendar;

/**
 * Text and number helpers for the usage screens.
 */
public class UsageFormat {

    /**
     * The app's label, or the package name when the app is not installed.
     */
    public static String getAppLabel(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * E.g. 3723000 ms gives "1h 2m 3s", 62000 ms "1m 2s" and 5000 ms "5s".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0)
            return hours + "h " + minutes + "m " + seconds % 60 + "s";
        if (minutes > 0)
            return minutes + "m " + seconds % 60 + "s";
        return seconds + "s";
    }

    public static String formatBytes(long bytes) {
        return FileUtils.formatSizeWithUnit(bytes);
    }

    /**
     * The app's Linux user id, or -1 when the app is not installed.
     */
    public static int getAppUid(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Start and end of the range in epoch milliseconds: today from midnight to now, yesterday from
     * midnight to midnight, the last 7 or 10 days up to now.
     */
    public static long[] toRangeBounds(UsageTimeRange range) {
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_MONTH, -1);
        long day = 24L * 60 * 60 * 1000;
        switch (range) {
            case YESTERDAY:
                return new long[]{midnight.getTimeInMillis(), today};
            case LAST_SEVEN_DAYS:
                return new long[]{now - 7 * day, now};
            case LAST_TEN_DAYS:
                return new long[]{now - 10 * day, now};
            default:
                return new long[]{today, now};
        }
    }
}
