/*
 * Holds static native library settings: an enabled flag and a library directory path.
 */
package com.mivevik.cleaner.nativelib;

public class NativeLibConfig {
    private static final String tag = NativeLibConfig.class.getSimpleName();
    private static boolean enabled = true;
    private static String libraryDir = "lib/armeabi/";
}
