/*
 * Writes info and debug lines under one fixed tag, each prefixed with the location of the code
 * that called the log method. Nothing is written while debugEnabled is false, and the shown code
 * never sets it.
 */
package com.mivevik.cleaner.util;

import android.util.Log;

public class TapLogger {

    private static boolean debugEnabled = false;

    private static String callerLocation() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Index 3 skips callerLocation, formatLogMessage and logInfo or logDebug to reach their
        // caller. A shorter stack gives an empty location.
        if (trace.length <= 3) {
            return "";
        } else {
            return "at " + trace[3].getClassName() + "." + trace[3].getMethodName() + "(" + trace[3].getFileName() + ":" + trace[3].getLineNumber() + ")\n";
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////Log for debugging only ///////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////
    public static void logInfo(String tag, String message) {
        if (debugEnabled) {
            Log.i("Tap Clean", formatLogMessage(tag, message));
        }
    }

    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.d("Tap Clean", formatLogMessage(tag, message));
        }
    }

    private static String formatLogMessage(String tag, String message) {
        // A null tag gets a [MESSAGE] label and a trailing newline instead of the bracketed tag.
        return (tag == null) ? "[PLACE] " + callerLocation() + "[MESSAGE] " + message + "\n " : "[PLACE] " + callerLocation() + "[" + tag + "]" + message;
    }

}
