/*
 * Formats the current time as yyyy-MM-dd HH:mm and measures the gap between two such strings in a
 * chosen unit.
 */
package com.mivevik.cleaner.util;

import android.text.TextUtils;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	private static SimpleDateFormat dateFormat = null;

	public static int getTimeDiff(String startTime, String endTime, int type) {
		int diff = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !"0".equals(startTime) && !"0".equals(endTime)) {
				Date startTimeDate = dateFormat.parse(startTime);
				Date endTimeDate = dateFormat.parse(endTime);
				float millis = Float.parseFloat(Long.toString(endTimeDate.getTime() - startTimeDate.getTime()));
				// type is the unit in milliseconds. 10:00 to 11:30 with type 60000 gives 5 400 000
				// / 60 000 = 90. Empty or "0" inputs and parse errors give 0.
				diff = Math.round(millis / type);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return diff;
	}

	public static String getCurrentTime() {
		Time t = new Time();
		t.setToNow();
		// Time.month counts from 0, hence the +1, and the result matches getTimeDiff's input
		// format.
		return padTwoDigits(t.year) + "-" + padTwoDigits(t.month + 1) + "-"
		+ padTwoDigits(t.monthDay) + " " + padTwoDigits(t.hour) + ":" + padTwoDigits(t.minute);
	}

	public static String padTwoDigits(int num) {
		if (num < 10) {
			return "0" + num;
		} else {
			return "" + num;
		}
	}
}
