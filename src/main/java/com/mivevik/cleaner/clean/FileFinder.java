/*
 * Gives the storage roots that the scans start from, built fresh on each call from the external
 * storage state.
 */
package com.mivevik.cleaner.clean;

import android.os.Environment;

import java.util.ArrayList;

/**
 * Storage roots for the file scans.
 */
public class FileFinder {

	/**
	 * The mounted external storage; empty while it is not mounted.
	 */
	public ArrayList<String> getStoragePaths() {
		// Only the primary external storage is listed, so the list has at most one entry.
		ArrayList<String> paths = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return paths;
	}

	/**
	 * Folders that are never offered as empty folders themselves: the storage roots. The list is
	 * the caller's to change.
	 */
	public ArrayList<String> getIgnoredPaths() {
		// Delegates to getStoragePaths, which builds a new list each time, so changes made by one
		// caller never reach the next call.
		return getStoragePaths();
	}
}
