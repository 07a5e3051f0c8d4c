/*
 * Stores all values in one SharedPreferences file named "Mideo", reached through getPreferences. A
 * null context is tolerated, but each method falls back differently: getInt returns -1, getString
 * "", getStringWithDefault null, getBoolean false, and putValue does nothing.
 */
package com.mivevik.cleaner.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

	public static int getInt(Context ctx, String key, int defaultValue) {
		SharedPreferences pref = getPreferences(ctx);
		if (pref != null) {
			return pref.getInt(key, defaultValue);
		}
		return -1;
	}

	public static SharedPreferences getPreferences(Context ctx) {
		if (ctx != null) {
			return ctx.getSharedPreferences("Mideo", Context.MODE_PRIVATE);
		}
		return null;
	}

	public static String getString(Context ctx, String key) {
		SharedPreferences pref = getPreferences(ctx);
		if (pref != null) {
			return pref.getString(key, "");
		}
		return "";
	}

	public static String getStringWithDefault(Context ctx, String key, String defaultValue) {
		SharedPreferences pref = getPreferences(ctx);
		if (pref != null) {
			return pref.getString(key, defaultValue);
		}
		return null;
	}

	/**
	 * apply writes asynchronously. A Double is stored as its raw long bits, so it must be read
	 * with getLong and converted with Double.longBitsToDouble. Any other type, including null,
	 * applies an empty edit.
	 */
	public static void putValue(Context ctx, String key, Object value) {
		SharedPreferences pref = getPreferences(ctx);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (value instanceof String) {
				editor.putString(key, (String) value);
			}
			else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			}
			else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			}
			else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			}
			else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			}
			else if (value instanceof Double) {
				editor.putLong(key, Double.doubleToRawLongBits((Double) value));
			}

			editor.apply();
		}
	}

	public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
		SharedPreferences pref = getPreferences(ctx);
		return pref != null && pref.getBoolean(key, defaultValue);
	}


}
