/*
 * Turns on hardware acceleration for an activity's window on Ice Cream Sandwich and later,
 * printing any failure instead of throwing.
 */
package com.mivevik.cleaner.util;

import android.app.Activity;
import android.os.Build;

public class WindowFlags {
    /**
     * Window flag that enables hardware acceleration.
     */
    public static final int FLAG_HARDWARE_ACCELERATED = 1 << 24;

    public static void enableHardwareAcceleration(final Activity activity) {
        // Older platforms return without touching the window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        try {
            activity.getWindow().setFlags(FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
