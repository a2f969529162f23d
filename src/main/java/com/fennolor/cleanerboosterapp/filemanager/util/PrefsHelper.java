/*
 * Wraps reads and writes of single values in one SharedPreferences file, opened anew by name in
 * MODE_MULTI_PROCESS on every call. Each getter has a fixed default for an absent key: true,
 * false, 1 or the empty string, depending on the method. Writes go through commit, so they finish
 * before the method returns. ExternalStorageIo reads its saved tree URI from here under
 * keyUriExtSdCard.
 */
package com.fennolor.cleanerboosterapp.filemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper implements ClipboardActions {
    /**
     * Every method opens the file by this name, so values saved by any setter are visible to all
     * getters.
     */
    public static final String PREFS_NAME = "com.fennolor.cleanerboosterapp.filemanager.b.d";

    public static void saveInt(String key, int value, Context context) {
        // commit writes synchronously, and its boolean result is ignored.
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void saveString(String key, String value, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void saveBoolean(String key, boolean value, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static boolean getBooleanDefaultTrue(String key, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return mPrefs.getBoolean(key, true);
    }

    public static boolean getBooleanDefaultFalse(String key, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return mPrefs.getBoolean(key, false);
    }

    public static int getIntDefaultOne(String key, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return mPrefs.getInt(key, 1);
    }

    /**
     * An absent key yields the empty string rather than null.
     */
    public static String getString(String key, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return mPrefs.getString(key, "");
    }
}
