/*
 * Logs the named event through the Facebook app events logger for the given context.
 */
package com.mivevik.cleaner.util;

import android.content.Context;

/**
 * 统计Utils<br>
 */
public class AnalyticsUtils {
	public static void logEvent(Context context,String event){
		com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent(event);
	}
}
