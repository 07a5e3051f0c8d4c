/*
 * Keeps a running total of cleaned size in the app's default SharedPreferences under the key
 * "TotalCleanedSize", through one lazily built shared instance. getInstance records the
 * application context before it touches the holder, and the holder then builds the instance from
 * that context on first use. addCleanedSize reads the stored total, adds to it and writes it back.
 */
package com.mivevik.cleaner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CleanedSizeStore {
	private final SharedPreferences prefs;
	private static Context appContext = null;

	/**
	 * Holder class for singleton
	 */
	private static class InstanceHolder {
		/**
		 * Runs once, on first access to the holder, so appContext must already be set, which
		 * getInstance does first.
		 */
		private static final CleanedSizeStore INSTANCE = new CleanedSizeStore(appContext);
	}

	/**
	 * singleton
	 */
	private CleanedSizeStore(Context context) {
		// Use default preferences file
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Register an empty change listener on the preferences.
		SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public static CleanedSizeStore getInstance(Context context) {
		// Must come before the holder access: later calls overwrite appContext, but the instance
		// keeps the preferences it got from the first context.
		appContext = context.getApplicationContext();
		return InstanceHolder.INSTANCE;
	}

	public long getTotalCleanedSize() {
		// Yields 0 until the first addCleanedSize call writes the key.
		return prefs.getLong("TotalCleanedSize", 0L);
	}

	/**
	 * Read, add, then write: a stored 1000 plus a size of 500 leaves 1500 under the key.
	 */
	public void addCleanedSize(long size) {
		long totalSize = getTotalCleanedSize();
		totalSize += size;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("TotalCleanedSize", totalSize);
		editor.commit();
	}
}
