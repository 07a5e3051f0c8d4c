/*
 * Reacts to package install and removal broadcasts. onReceive drops intents without data and
 * replacing removals, then moves the work to a new thread kept alive by goAsync. That thread
 * updates InstalledAppCache and AppManager first. Only if the matching CompatUtils switch is on
 * does it start a scan whose callback opens a monitor screen. The pending result is finished as
 * soon as onPackageAdded or onPackageRemoved returns, whether or not the scan callback has fired
 * yet.
 */
package com.mivevik.cleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mivevik.cleaner.activity.moniter.MonitorInstallAppActivity;
import com.mivevik.cleaner.activity.moniter.MonitorUnistallAppActivity;
import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.apk.ApkResultCache;
import com.mivevik.cleaner.apps.InstalledAppCache;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.clean.model.ResidualJunkManager;
import com.mivevik.cleaner.database.app.AppManager;
import com.mivevik.cleaner.util.CompatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears packages being added and removed: keeps the package caches in step and, when the white
 * list hub's switches allow it, offers the installed app's leftover APK files or the removed
 * app's residual folder in the monitor screens.
 */
public class AppChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Package broadcasts carry the package as a package: URI; without one there is no name to
		// act on.
		if (intent.getData() == null) {
			return;
		}
		// The scheme-specific part is the bare package name.
		final String pkgName = intent.getData().getSchemeSpecificPart();
		final String action = intent.getAction();
		// An update sends a replacing removal before the new install: the app is not gone.
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
				&& intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			return;
		}
		// The scans read the whole storage, so they run off the main thread.
		final PendingResult pendingResult = goAsync();
		new Thread() {
			@Override
			public void run() {
				try {
					// Any action other than these two reaches finish without doing any work.
					if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
						onPackageAdded(context, pkgName);
					} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
						onPackageRemoved(context, pkgName);
					}
				} finally {
					// finish must run even if a cache update throws; otherwise the broadcast stays
					// held until the system gives up on it.
					pendingResult.finish();
				}
			}
		}.start();
	}

	private void onPackageAdded(final Context context, final String pkgName) {
		// The caches are updated before the switch check, so they stay in step even when no prompt
		// is wanted.
		InstalledAppCache.getInstance().updatePackage(pkgName);
		AppManager.getInstance().addAppByPackage(pkgName);
		// When isUseless is false the method ends after the cache updates, and no APK scan starts.
		if (!CompatUtils.isUseless()) {
			return;
		}
		new ApkResultCache(pkgName).startScan(new ApkResultCache.ResultListener() {
			@Override
			public void onResults(List<ApkInfo> results) {
				// The sizes are summed and each APK title goes into the file list. An empty result
				// still opens the screen, with size 0 and no files.
				long size = 0;
				ArrayList<String> paths = new ArrayList<String>();
				for (ApkInfo apk : results) {
					size += apk.getSize();
					paths.add(apk.getTitle());
				}
				// The package name stays as the label when the lookup throws
				// NameNotFoundException.
				String name = pkgName;
				PackageManager pm = context.getPackageManager();
				try {
					name = pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Intent monitor = new Intent(context, MonitorInstallAppActivity.class);
				// A receiver's context is not an activity, so starting one needs a new task.
				monitor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Both monitor screens take their dialog type under this one key: inst_other here,
				// unst_other for removals.
				monitor.putExtra("MonitorUninstallActivity_type_dlg", "inst_other");
				monitor.putExtra("pkgname", pkgName);
				monitor.putExtra("name", name);
				monitor.putExtra("size", size);
				monitor.putStringArrayListExtra("filelist", paths);
				context.startActivity(monitor);
			}
		});
	}

	private void onPackageRemoved(final Context context, String pkgName) {
		InstalledAppCache.getInstance().removePackage(pkgName);
		AppManager.getInstance().removeApp(pkgName);
		if (!CompatUtils.isResidual()) {
			return;
		}
		// The callback may be handed null, and in that case no screen opens.
		new ResidualJunkManager(pkgName).startScan(new ResidualJunkManager.ResidualCallback() {
			@Override
			public void onItemReady(ResidualJunk item) {
				if (item == null) {
					return;
				}
				// The residual's folder is its title and its display label its path.
				Intent monitor = new Intent(context, MonitorUnistallAppActivity.class);
				monitor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				monitor.putExtra("MonitorUninstallActivity_type_dlg", "unst_other");
				monitor.putExtra("path", item.getTitle());
				monitor.putExtra("name", item.getPath());
				monitor.putExtra("size", item.getSize());
				context.startActivity(monitor);
			}
		});
	}
}
