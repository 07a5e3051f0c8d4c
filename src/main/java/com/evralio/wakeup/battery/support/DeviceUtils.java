/*
 * Static device helpers for pixel conversion, framework dimension lookup, navigation bar detection
 * and height, storage space, and view touch and margin handling. getNavigationBarHeight combines
 * hasNavigationBar with getDimenByName, and getStorageUsedPercent combines the four StatFs byte
 * counters for internal and external storage. Static initializers fill a few shared fields once,
 * at class load.
 */
package com.evralio.wakeup.battery.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public final class DeviceUtils {
    private static boolean forceRotate;
    private static final Rect scratchRect = new Rect();
    private static final Canvas scratchCanvas = new Canvas();
    static {
        scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        // Writing debugColors and colorIndex above their declarations is legal because they are
        // only assigned here. Their declarations carry no initializer, so these values stay.
        debugColors = new int[] { Color.RED, Color.GREEN, Color.BLUE };
        colorIndex = 0;
        DeviceUtils.forceRotate = isLogLoggable("launcher_force_rotate");
    }

    private static final Pattern trimPattern = Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");
    static int[] debugColors;
    static int colorIndex;
    private static final int[] firstScratch;
    private static final int[] secondScratch;

    static {
        firstScratch = new int[2];
        secondScratch = new int[2];
    }

    public static int dpToPx(final Context context, final float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: density 1.5 and 3 dp
        // give 4.5 + 0.5, so 5 px.
        return (int)(context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public static int getDimenByName(Resources res, String name) {
        // Looks in the framework package, not the app's. getIdentifier returns 0 when the name is
        // unknown, which maps to 0 px.
        int id = res.getIdentifier(name, "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        } else {
            return 0;
        }
    }

    @TargetApi(14)
    public static boolean hasNavigationBar(Context context) {
        String navBarOverride = null;
        // qemu.hw.mainkeys overrides the framework resource below
        if (Build.VERSION.SDK_INT >= 19) {
            // SystemProperties is a hidden API reached by reflection. Any failure is swallowed and
            // leaves the override null, so only the resource decides.
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                navBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        // framework resource telling whether a navigation bar is shown
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);

            // "1" means hardware keys, so there is no bar; "0" forces a bar; any other value keeps
            // the resource value.
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback when the resource is missing
            // Without a permanent menu key, a navigation bar is assumed.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Returns 0 when no bar is found, below API 14, when the dimension is missing, or on any
     * exception. Any orientation other than portrait reads the landscape dimension.
     */
    public static int getNavigationBarHeight(Context context) {
        try {
            Resources resources = context.getResources();
            boolean isPortrait= resources.getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
            int result = 0;
            if (Build.VERSION.SDK_INT >= 14 && hasNavigationBar(context)) {
                result = getDimenByName(resources, isPortrait ? "navigation_bar_height":
                        "navigation_bar_height_landscape");
            }
            return result;
        } catch (Exception ex) {
        }
        return 0;
    }


    public static long getDataAvailableBytes() {
        final StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
        // Casting to long before multiplying avoids int overflow: 4096-byte blocks times 1,000,000
        // blocks exceeds the int range.
        return (long) localStatFs.getBlockSize() * localStatFs.getAvailableBlocks();
    }

    public static long getDataTotalBytes() {
        final StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
        return (long) localStatFs.getBlockSize() * localStatFs.getBlockCount();
    }

    public static long getExternalAvailableBytes() {
        // Stays 0 when external storage is not mounted or StatFs throws.
        long bytes = 0L;
        try {
            if (DeviceUtils.isExternalStorageMounted()) {
                final StatFs localStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                return (long) localStatFs.getBlockSize() * localStatFs.getAvailableBlocks();
            }
        }
        catch (Exception ex) {
        }
        return bytes;
    }

    public static long getExternalTotalBytes() {
        long bytes = 0L;
        try {
            if (DeviceUtils.isExternalStorageMounted()) {
                final StatFs localStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                return (long) localStatFs.getBlockSize() * localStatFs.getBlockCount();
            }
        }
        catch (Exception ex) {
        }
        return bytes;
    }


    public static int getScreenWidth(final Context context) {
        final Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return defaultDisplay.getWidth();
    }

    public static int getStorageUsedPercent() {
        // Integer division truncates the free share, so the used share rounds up: 50 of 200 GB
        // free gives 25, so the result is 75. If both totals are zero, the long division throws
        // ArithmeticException.
        return 100 - (int) ((DeviceUtils.getExternalAvailableBytes() + DeviceUtils.getDataAvailableBytes()) * 100L / (DeviceUtils.getDataTotalBytes() + DeviceUtils.getExternalTotalBytes()));
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isLogLoggable(final String str) {
        return Log.isLoggable(str, Log.VERBOSE);
    }

    /**
     * Compares the view's on-screen rectangle, edges inclusive, with the event's getX/getY. The
     * event coordinates must be in the same screen space for a correct answer.
     */
    public static boolean isTouchInside(final View view, final MotionEvent motionEvent) {
        final int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        final int left = locationOnScreen[0];
        final int top = locationOnScreen[1];
        return motionEvent.getX() >= left && motionEvent.getX() <= left + view.getWidth() && motionEvent.getY() >= top && motionEvent.getY() <= top + view.getHeight();
    }

    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Does nothing when the params are null or are not margin params.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Margins are changed in place on the params object, so a new layout pass is requested
            // to apply them.
            view.requestLayout();
        }
    }

}
