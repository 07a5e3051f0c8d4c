/*
 * Turns battery status data into numbers and display text with static, stateless helpers.
 * estimateRemainingSeconds reads the plug type and scale from a battery intent, and
 * getChargeTimeText phrases that estimate with string and plural resources. percentage rounds a
 * ratio through parseDigits, and two helpers format the current clock.
 */
package com.evralio.wakeup.battery.support;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.smarttap.allcleaner.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BatteryUtils {
    /**
     * Per plug type, the offset is added to the level and the span to the uptime in seconds before
     * estimateRemainingSeconds takes their ratio.
     */
    private static long usbOffset = 50, usbSpan = 12288400, acOffset = 50, acSpan = 3967350;
    private static long secondsPerDay = 86400;

    /**
     * Pattern "#" rounds to a whole number and non-digits are then stripped: 1/3 gives 33.33, then
     * "33", then 33. A zero denominator formats without any digits, so the result is 10.
     */
    public static int percentage(int numerator, int denominator) {
        DecimalFormat pattern = new DecimalFormat();
        pattern.applyPattern("#");
        String calcStr = pattern.format(((float) numerator / (float) denominator) * 100);
        // Runs after formatting, so it changes the process-wide default locale only for later
        // code.
        Locale.setDefault(Locale.ENGLISH);
        return parseDigits(calcStr);
    }

    public static int parseDigits(String stringWithDigits) {
        int parsedValue;
        try {
            // Dropping every non-digit also drops signs and decimal points, so "-12.5" parses as
            // 125; empty or overflowing input falls through to 10.
            Matcher m = Pattern.compile("[^0-9]").matcher(stringWithDigits);
            stringWithDigits = m.replaceAll("").trim();
            parsedValue = Integer.parseInt(stringWithDigits);
        } catch (Exception e) {
            parsedValue = 10;
        }
        return parsedValue;
    }

    /**
     * Unplugged returns -1. On AC at level 50, scale 100 and uptime 1000 s, (1000 + 3967350) / (50
     * + 50) = 39683.5; times 50 remaining is 1984175, and dividing by 1000 gives 1984 seconds.
     * Other plug values leave both entries zero and give 0.
     */
    public static long estimateRemainingSeconds(Intent batteryChangedIntent, int level) {
        long now = SystemClock.elapsedRealtime() / 1000;
        long[] estimate = new long[2];
        switch (batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case 0:
                return -1;
            case BatteryManager.BATTERY_PLUGGED_AC:
                estimate[0] = level;
                estimate[1] = now;
                estimate[0] += acOffset;
                estimate[1] += acSpan;
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                estimate[0] = level;
                estimate[1] = now;
                estimate[0] += usbOffset;
                estimate[1] += usbSpan;
                break;
        }

        double c = estimate[0] > 0 ? ((double) estimate[1]) / estimate[0] : 0;
        int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        // A missing scale extra reads as 0 and makes the result negative.
        return (long) (c * (scale - level)) / 1000;
    }

    public static String currentTime(Context context) {
        Date date = new Date();
        SimpleDateFormat formatter;
        if (DateFormat.is24HourFormat(context)) {
            formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            // No AM/PM marker, so 14:05 shows as 2:05.
            formatter = new SimpleDateFormat("h:mm", Locale.getDefault());
        }
        return formatter.format(date);
    }

    /**
     * For example, 1984 seconds is 33 minutes with hours 0, so the minutes-only text is chosen. A
     * negative estimate other than -1 matches no branch and gives null unless the level is 100.
     */
    public static String getChargeTimeText(Context context, Intent batteryChangedIntent, int level) {
        String text = null;
        int chargeTime = (int) estimateRemainingSeconds(batteryChangedIntent, level);
        if (chargeTime == -1) {
            return null;
        }
        int timeMinutes = chargeTime / 60;
        int hours = timeMinutes / 60;
        int minute = timeMinutes % 60;
        String start = context.getResources().getString(R.string.battery_full_time_start_text);
        if (hours == 0 && minute > 0) {
            text = start + " " + context.getResources().getQuantityString(R.plurals.battery_full_time_minute, minute, minute);
        } else if (hours > 0 && minute == 0) {
            text = start + " " + context.getResources().getQuantityString(R.plurals.battery_full_time_hour, hours, hours);
        } else if (hours > 0 && minute > 0) {
            text = start + " " + context.getResources().getQuantityString(R.plurals.battery_full_time_hour, hours, hours) + " " + context.getResources().getQuantityString(R.plurals.battery_full_time_minute, minute, minute);
        } else if (hours == 0 && minute == 0 && level < 100) {
            text = start + " " + context.getResources().getQuantityString(R.plurals.battery_full_time_minute, 1, 1);
        }
        // A full battery always reports as full, whatever the estimate says
        if (level == 100) {
            text = context.getResources().getString(R.string.battery_is_full);
        }
        return text;
    }

    public static String currentDateTime(Context applicationContext) {
        long now = System.currentTimeMillis();
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
        return DateUtils.formatDateTime(applicationContext, now, flags);
    }
}
