/*
 * Reads and writes booleans in the app's default SharedPreferences, with named getters for two
 * battery lock keys that default to true when unset.
 */
package com.evralio.wakeup.battery.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtils {
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    public static boolean isBatteryLockEnabled(Context context) {
        return getBoolean(context, "settings_battery_lock_key", true);
    }

    /**
     * Reads the same key and default as isBatteryLockEnabled, so both always return the same
     * value.
     */
    public static boolean isBatteryLockStored(Context context) {
        return getBoolean(context, "settings_battery_lock_key", true);
    }

    /**
     * Uses a separate key from the one above, also defaulting to true.
     */
    public static boolean isBatteryLockSettingEnabled(Context context) {
        return getBoolean(context, "settings_battery_lock_key_setting", true);
    }


}
