/*
 * Finds the name of the running process by matching Process.myPid against ActivityManager's list
 * of running app processes.
 */
package com.mivevik.cleaner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {
	/**
	 * Looks up this process by its pid among the running processes; null when it is not listed.
	 */
	public static String getCurrentProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and then this method returns null too.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == Process.myPid()) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
