/*
 * Looks up ActivityManager's non-public forceStopPackage by reflection and calls it for one
 * package. Any exception from the lookup or the call is printed and swallowed, so callers get no
 * signal of failure.
 */
package com.mivevik.cleaner.util;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.reflect.Method;

public class ProcessKiller {
	public static void forceStopApp(Context context, String pkgName) {
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			Method method = actManager.getClass().getDeclaredMethod("forceStopPackage", new Class[]{String.class});
			method.setAccessible(true);
			method.invoke(actManager, new Object[]{pkgName});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
