/*
 * Static helpers that each stand alone. Memory figures come from ActivityManager or CleanerHelper,
 * and the toolbar height from the battery module's dp conversion. The update-check time is kept by
 * PrefsUtils under update_time. Share and feedback go through choosers titled with the app name.
 */
package com.mivevik.cleaner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.smarttap.allcleaner.R;

/**
 * Device figures, the update-check time and the share and feedback intents.
 */
public class DeviceUtils {

	public static long getAvailableMemory(Context context) {
		return CleanerHelper.getAvailableMemory(context);
	}

	/**
	 * Returns total RAM in bytes from ActivityManager.MemoryInfo, while available memory goes
	 * through CleanerHelper instead.
	 */
	public static long getTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.totalMem;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Converts only the dp value passed in; nothing about the toolbar itself is read.
	 */
	public static int getToolbarHeight(Context context, float dp) {
		return com.evralio.wakeup.battery.support.DeviceUtils.dpToPx(context, dp);
	}

	/**
	 * The time is kept as given, in the "yyyy-MM-dd HH:mm:ss" form that getLastCheckTime's reader
	 * parses.
	 */
	public static void saveUpdateTime(Context context, String time) {
		PrefsUtils.putValue(context, "update_time", time);
	}

	/**
	 * Before any update prompt this is an old date, so the first periodic check runs.
	 */
	public static String getLastCheckTime(Context context) {
		return PrefsUtils.getStringWithDefault(context, "update_time", "2000-01-01 12:00:00");
	}

	/**
	 * Returns 0 instead of throwing when this package cannot be looked up.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The shared text is a store address built from this app's own package name.
	 */
	public static void shareApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
	}

	/**
	 * The code names no address, so the mail app asks for one.
	 */
	public static void sendFeedback(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
	}

	/**
	 * Gives the same two-decimal text as splitSize, as one string.
	 */
	public static String getCleanCountText(int bytes) {
		return SizeFormatter.formatBytesScaled(bytes, 2);
	}

	/**
	 * Splits formatBytesScaled's text into {value, unit}, e.g. "4.77MB" gives {"4.77", "MB"}.
	 */
	public static String[] splitSize(long bytes) {
		// The unit is taken as the last two characters, so this relies on formatBytesScaled ending
		// in a two-letter unit such as KB, MB or GB. trim drops any space before the unit, so
		// "4.77 MB" also gives {"4.77", "MB"}.
		String size = SizeFormatter.formatBytesScaled(bytes, 2);
		int unitStart = size.length() - 2;
		return new String[]{size.substring(0, unitStart).trim(), size.substring(unitStart)};
	}
}
