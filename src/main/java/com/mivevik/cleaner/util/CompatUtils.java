/*
 * Static helpers: one drops an activity's pending transition animation through reflection, and the
 * rest pass straight through to CleanerPrefs.
 */
package com.mivevik.cleaner.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class CompatUtils {

    // calls overridePendingTransition(-1, -1) by reflection when the context has it
    @SuppressLint("UseValueOf")
	public static void removeActivityTransition(Context c) {
        // Contexts running below API level 5 (ECLAIR) return without trying the reflective call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            return;
        }
        try {
            // getMethod finds public methods, inherited ones included; a context without this
            // method throws here, and the catch below swallows it, so nothing happens.
            Method method = c.getClass().getMethod("overridePendingTransition",
                    int.class, int.class);
            if (method != null) {
                method.invoke(c, Integer.valueOf(-1), Integer.valueOf(-1));
            }
        } catch (Exception e) {
        }
    }

    public static boolean isResidual() {
        return CleanerPrefs.isResidual();
    }

    public static boolean isUseless() {
        return CleanerPrefs.isUseless();
    }

    public static boolean isScanDone() {
        return CleanerPrefs.isScanDone();
    }
}
