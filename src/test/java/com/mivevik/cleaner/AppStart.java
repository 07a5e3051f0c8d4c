/*
 * Boots the app inside Robolectric the way a launcher does and captures the home screen it shows.
 * setDeviceFigures registers storage and memory figures with the StatFs and ActivityManager
 * shadows, and both callers run it before launch so the home screen reads those figures when it
 * starts. launch points the update.server property at a local UpdateServer unless one is already
 * set. It then resolves the MAIN/LAUNCHER activity through the package manager, drives it through
 * setup and drains the main looper. The start test waits for animations, renders the decor view
 * into a PNG and walks the view tree printing every visible text.
 */
package com.mivevik.cleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

import updateserver.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric as a launcher would: the Application named by the manifest, then the
 * activity that answers MAIN/LAUNCHER. Writes target/home.png and prints the texts on screen.
 * Run it with: mvn -q test-compile exec:java (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Gives the device storage and memory figures: blocks of 4 KiB, and bytes of memory. */
    public static void setDeviceFigures(int totalBlocks, int freeBlocks, long totalMem, long availMem) {
        // Free and available block counts get the same value, so the app reads the same free space
        // whichever of the two it asks for.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), totalBlocks, freeBlocks, freeBlocks);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = totalMem;
        memoryInfo.availMem = availMem;
        // The MemoryInfo is handed to the shadow of the application's ActivityManager, so
        // getMemoryInfo calls made later in the app return these totals.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memoryInfo);
    }

    /** Resolves the launcher activity from the manifest and starts it as the launcher does. */
    public static Activity launch() throws Exception {
        // The home screen's periodic update check asks the stand-in server on this machine, which knows no newer version.
        if (System.getProperty("update.server") == null) {
            // Created only when the property is unset, so later launches in the same JVM reuse the
            // first server's address; its port is read back to build the URL.
            UpdateServer server = new UpdateServer(1, 0);
            System.setProperty("update.server", "http://127.0.0.1:" + server.getPort());
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; get(0) throws if no activity in this package answers
        // MAIN/LAUNCHER.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        // Naming the component explicitly gives the intent the same shape a launcher sends.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup runs create, start, post-create, resume and visible in order; idling the main
        // looper afterwards runs what those callbacks posted, so the returned activity has its
        // first screen state in place.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void start() throws Exception {
        // A phone with 32 GB of storage, 12 GB free, and 3 GB of memory, 1.2 GB free.
        setDeviceFigures(8 * 1024 * 1024, 3 * 1024 * 1024, 3L << 30, 1288490189L);
        Activity activity = launch();
        // Lets the gauges' animations run to their end.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and drawing needs the NATIVE graphics
        // mode set on the class to produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // mkdirs creates target when it is missing and simply returns false when it already
        // exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        printTexts(root);
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped along with its whole subtree, and a
     * TextView with empty text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
