/*
 * Lets callers pass an anonymous Stub where the framework observer is needed. The binder callback
 * onGetStatsCompleted forwards its arguments unchanged to onStatsReceived, which runs on the
 * thread the binder call arrives on.
 */
package com.mivevik.cleaner.ops;

import android.content.pm.PackageStats;

/**
 * Receives an app's sizes from the hidden PackageManager.getPackageSizeInfo, which takes the
 * framework android.content.pm.IPackageStatsObserver; Stub hands its callback on as
 * onStatsReceived.
 */
public interface PackageStatsObserver {

	public static abstract class Stub extends android.content.pm.IPackageStatsObserver.Stub {

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			onStatsReceived(pStats, succeeded);
		}

		public abstract void onStatsReceived(PackageStats pStats, boolean succeeded);
	}
}
