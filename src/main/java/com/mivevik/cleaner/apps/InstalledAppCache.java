/*
 * Keeps one process-wide list of installed packages, filled lazily from the PackageManager and
 * then patched one package at a time. getPackages loads the list on its first call and hands out
 * copies, startLoading runs that first load on a background thread, and updatePackage drops one
 * entry and then reads it again. All list changes lock on the singleton instance, which is also
 * the monitor for the synchronized startLoading. loadState moves from idle to loading to loaded.
 */
package com.mivevik.cleaner.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.util.TapLogger;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppCache {

	private static InstalledAppCache instance = new InstalledAppCache();

	Context context = null;
	PackageManager packageManager = null;
	private List<PackageInfo> packages = null;

	/**
	 * Values for loadState: only startLoading sets loading, and only getPackages sets loaded.
	 */
	private int loadedState = 2;
	private int loadingState = 1;
	private int idleState = 0;

	private int loadState = idleState;

	public static InstalledAppCache getInstance() {
		return instance;
	}

	private InstalledAppCache() {
		context = SecurityApplication.getInstance();
		packageManager = context.getPackageManager();
	}

	/**
	 * Scans backwards so that remove(i) does not shift entries not yet checked; every entry with
	 * the same name is dropped before the new one is appended.
	 */
	private void replacePackage(PackageInfo packageInfo) {
		synchronized (InstalledAppCache.instance) {
			if (packages != null && packageInfo != null) {
				for (int i = packages.size() - 1; i >= 0; i--) {
					if (packageInfo.packageName.equals(packages.get(i).packageName)) {
						packages.remove(i);
					}
				}

				packages.add(packageInfo);
			}
		}

	}

	/**
	 * Does nothing until the list has been loaded; a package the PackageManager no longer knows is
	 * only logged and leaves the list unchanged.
	 */
	public void reloadPackage(String packageName) {

		if (packageName == null || packages == null) {
			return;
		}

		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			replacePackage(packageInfo);
		}
	}

	/**
	 * Returns at once if a list is cached or loadState has left idle, so repeated calls start at
	 * most one loader thread.
	 */
	public synchronized void startLoading() {
		if (packages != null && packages.size() > 0
				|| this.loadState != this.idleState) {
			return;
		}

		this.loadState = loadingState;
		PackageLoader packageLoader = new PackageLoader();
		packageLoader.start();
	}

	private class PackageLoader extends Thread {

		@Override
		public void run() {
			long time = System.currentTimeMillis();
			InstalledAppCache.getInstance().getPackages();
			TapLogger.logInfo("AppLancher",
					System.currentTimeMillis() - time + "");
		}

	}

	public void removePackage(String packageName) {
		if (packageName == null || packages == null) {
			return;
		}

		PackageInfo deletePackage = null;
		synchronized (InstalledAppCache.instance) {
			for (PackageInfo packageInfo : packages) {

				if (packageInfo != null) {
					if (packageName.equals(packageInfo.packageName)) {

						deletePackage = packageInfo;
						break;
					}
				}
			}

			if (deletePackage != null) {
				packages.remove(deletePackage);
			}
		}
	}

	/**
	 * Copies the list under the lock so callers can iterate without seeing later edits; the first
	 * call blocks on the full PackageManager query.
	 */
	public List<PackageInfo> getPackages() {
		List<PackageInfo> result = null;
		synchronized (InstalledAppCache.instance) {
			if (packages == null) {
				packages = packageManager
						.getInstalledPackages(PackageManager.GET_GIDS);
				this.loadState = loadedState;
			}
			if (packages != null) {

				result = new ArrayList<PackageInfo>();
				result.addAll(packages);
			}
		}

		return result;
	}

	public void updatePackage(String packageName) {
		removePackage(packageName);

		reloadPackage(packageName);
	}

}
