/*
 * Reads and writes int and boolean values in one private preferences file. Each method opens that
 * file on first use with whatever Context it is given and keeps it in a static field. Later calls
 * reuse it and do not use their own Context for the lookup.
 */
package com.fennolor.cleanerboosterapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A class for handling preferences of the application
 */
public class PreferenceUtils {

    private static SharedPreferences prefs;

    public static int getInt(Context context, String key) {
        if (prefs == null)
            prefs = context.getSharedPreferences("speedBoosterSharedPrefrence", Context.MODE_PRIVATE);
        // A missing key reads as 0 here and as false in getBoolean, so a caller cannot tell an
        // unset key from a stored default.
        return prefs.getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        if (prefs == null)
            prefs = context.getSharedPreferences("speedBoosterSharedPrefrence", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        // commit writes the change out before returning, so a read made right after this call sees
        // the new value.
        edit.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (prefs == null)
            prefs = context.getSharedPreferences("speedBoosterSharedPrefrence", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        if (prefs == null)
            prefs = context.getSharedPreferences("speedBoosterSharedPrefrence", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

}
