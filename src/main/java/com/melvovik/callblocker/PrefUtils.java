/*
 * Static helpers that read and write long and boolean values in the app's default shared
 * preferences. Each call fetches the preferences afresh.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefUtils {

    public static long getLongPref(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0.
        return prefs.getLong(key, 0);
    }

    public static void putLongPref(Context context, String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(key, value);
        // commit writes synchronously on the calling thread, so the value is stored before the
        // method returns.
        e.commit();
    }

    public static boolean getBoolPref(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolPref(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key, value);
        e.commit();
    }
}
