/*
 * Builds a legacy launcher install-shortcut broadcast for the one-key clean screen, checks whether
 * the stock launcher already lists that shortcut, and kills background processes while reporting a
 * freed-memory figure. cleanBackgroundProcesses measures available memory before and after
 * killing. It then compares the current time with the one stored under "key_cancel_time" through
 * PrefsUtils to decide whether the callback gets the measured size, a random size or the string
 * "null". createShortcutIntent and hasLauncherShortcut both take the shortcut title from
 * R.string.key_clean, so the check finds the shortcut only while both use that same resource.
 */
package com.mivevik.cleaner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.mivevik.cleaner.activity.LockCleanActicity;
import com.smarttap.allcleaner.R;

import java.util.List;
import java.util.Random;

public class CleanerHelper {
	public static Intent createShortcutIntent(Context context) {
		Intent shortcutIntent = new Intent(context, LockCleanActicity.class);
		// EXCLUDE_FROM_RECENTS keeps the launched screen out of the recents list. NEW_TASK is
		// needed because the launcher starts it from outside any task of this app.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		Bundle bundle = new Bundle();
		// The int 2 under "KEY" is delivered to LockCleanActicity each time the shortcut is
		// tapped.
		bundle.putInt("KEY", 2);
		shortcutIntent.putExtras(bundle);

		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// A false "duplicate" extra asks the launcher not to add a second copy if one already
		// exists.
		intent.putExtra("duplicate", false);
		String shortcutName = context.getString(R.string.key_clean);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon_one_logo);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		return intent;
	}

	private static String formatSize(long size, Context context) {
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * The callback fires once per call, except when memory rose but the formatted size came back
	 * null; then it is not called at all.
	 */
	public static void cleanBackgroundProcesses(Context context, CleanCallback callback) {
		String outText = "";
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runProcess = am.getRunningAppProcesses();
		int count = 0;
		long memoryBeforeClean = getAvailableMemory(context);
		for (ActivityManager.RunningAppProcessInfo proc : runProcess) {
			// Skips processes with an empty name, names containing "com.android.system", and this
			// app's own pid, so the caller is never killed.
			if (!TextUtils.isEmpty(proc.processName)
					&& !proc.processName.contains("com.android.system")
					&& proc.pid != Process.myPid()) {
				// One process can host several packages, and each one is passed to
				// killBackgroundProcesses. A package that appears in several processes is killed,
				// and counted, once per process.
				for (String pkg : proc.pkgList) {
					am.killBackgroundProcesses(pkg);
					count++;
					outText += "  " + pkg;
				}
			}
		}

		long memoryAfterClean = getAvailableMemory(context);
		// The difference is positive only when available memory rose. A 50 MB rise is formatted by
		// Formatter.formatFileSize in the device locale.
		if (memoryAfterClean - memoryBeforeClean > 0) {
			String size = formatSize(memoryAfterClean - memoryBeforeClean, context);
			if (size != null) {
				String time = TimeUtils.getCurrentTime();
				String oldTime = PrefsUtils.getString(context, "key_cancel_time");
				if (!TextUtils.isEmpty(oldTime)) {
					// getTimeDiff is called with a 60 000 ms unit. A result above 5 reports the
					// size and restarts the window by storing the current time.
					int diff = TimeUtils.getTimeDiff(oldTime, time, 60 * 1000);
					if (diff > 5) {
						callback.onResult(size);
						PrefsUtils.putValue(context, "key_cancel_time", time);
					}
					else {
						// nextInt(16) yields 0 to 15, so only 15 passes the ran > 14 test. Inside
						// the window that gives a 1-in-16 chance to report. Otherwise the literal
						// text "null" is sent, which is a string value, not a Java null.
						int ran = new Random().nextInt(16);
						if (ran > 14) {
							callback.onResult(size);
						}
						else {
							callback.onResult("null");
						}
					}
				}
				else {
					// With no stored time, the first call always reports and records the time.
					callback.onResult(size);
					PrefsUtils.putValue(context, "key_cancel_time", time);
				}
			}
		}
		else {
			// When memory did not rise, the same timing rules apply but the figure is random:
			// nextInt(50)+50 is 50 to 99, so a draw of 23 is sent as "73.00MB".
			String time = TimeUtils.getCurrentTime();
			String oldTime = PrefsUtils.getString(context, "key_cancel_time");
			if (!TextUtils.isEmpty(oldTime)) {
				int diff = TimeUtils.getTimeDiff(oldTime, time, 60 * 1000);
				if (diff > 5) {
					callback.onResult((new Random().nextInt(50) + 50) + ".00MB");
					PrefsUtils.putValue(context, "key_cancel_time", time);
				}
				else {
					int ran = new Random().nextInt(16);
					if (ran > 14) {
						callback.onResult((new Random().nextInt(50) + 50) + ".00MB");
					}
					else {
						callback.onResult("null");
					}
				}
			}
			else {
				callback.onResult((new Random().nextInt(50) + 50) + ".00MB");
				PrefsUtils.putValue(context, "key_cancel_time", time);
			}
		}
	}

	public static interface CleanCallback {
		void onResult(String size);
	}

	/**
	 * availMem is in bytes, and both calls in cleanBackgroundProcesses read it the same way, so
	 * their difference is in bytes too.
	 */
	static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * Picks the launcher settings provider authority by SDK level and queries its favorites table
	 * for a row whose title equals the shortcut name.
	 */
	public static boolean hasLauncherShortcut(Context context) {
		String authority = null;
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion < Build.VERSION_CODES.FROYO) {
			authority = "com.android.launcher.settings";
		}
		else if (sdkVersion < Build.VERSION_CODES.KITKAT) {
			authority = "com.android.launcher2.settings";
		}
		else {
			authority = "com.android.launcher3.settings";
		}
		Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
		Cursor c = context.getContentResolver().query(
				CONTENT_URI, new String[]{"title"},
				"title=?",
				new String[]{context.getString(R.string.key_clean)},
				null);
		// ContentResolver.query returns null when no provider answers for the authority, and that
		// case yields false. Any matching row counts as present, and finally closes the cursor
		// even on the early return.
		if (c != null) {
			try {
				return c.getCount() > 0;
			} finally {
				c.close();
			}
		}
		return false;
	}

}
