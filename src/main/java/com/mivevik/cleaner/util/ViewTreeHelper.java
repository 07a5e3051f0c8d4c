/*
 * Holds one static hook that receives a window's decor view and its activity and, as written,
 * changes neither.
 */
package com.mivevik.cleaner.util;

import android.app.Activity;
import android.view.ViewGroup;

public class ViewTreeHelper {
	/**
	 * Hook run on a window's view tree each time its screen starts. The code gives it no work
	 * beyond its name, and its only caller, BaseFragmentActivity, has no subclass.
	 */
	public static void applyToWindow(ViewGroup decorView, Activity activity) {
	}
}
