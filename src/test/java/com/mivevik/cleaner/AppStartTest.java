/*
 * Checks that AppStart's launch path brings up the manifest's application class and the home
 * activity. It also checks that the home screen shows the storage and memory figures registered
 * beforehand. A second test checks that the default uncaught-exception handler ends the process
 * with status 1 even with external storage unmounted. It catches that exit through a
 * SecurityManager.
 */
package com.mivevik.cleaner;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.mivevik.cleaner.activity.MainActivityStart;
import com.mivevik.cleaner.util.SizeFormatter;
import com.smarttap.allcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestStartsApplicationAndHomeScreenWithDeviceFigures() throws Exception {
        // The static usage fields are reset first, so a value left by an earlier test cannot pass
        // the range checks below.
        MainActivityStart.phoneUsage = MainActivityStart.memoryUsage = 0;
        AppStart.setDeviceFigures(8 * 1024 * 1024, 2 * 1024 * 1024, 4L << 30, 1L << 30);
        Activity activity = AppStart.launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof SecurityApplication);
        assertSame(RuntimeEnvironment.getApplication(), SecurityApplication.getInstance());
        assertTrue(activity instanceof MainActivityStart);
        // 8 * 1024 * 1024 blocks of 4096 bytes is 32 GiB in total, and 2 * 1024 * 1024 blocks is 8
        // GiB free; the storage label reads free over total, and 24 of 32 GiB used gives the 75 %.
        long total = 8L * 1024 * 1024 * 4096, free = 2L * 1024 * 1024 * 4096;
        assertEquals(SizeFormatter.formatBytesOneDecimal(free) + "/" + SizeFormatter.formatBytesOneDecimal(total),
                ((TextView) activity.findViewById(R.id.phone_sum)).getText().toString());
        // Memory is shown as used over total: 4 GiB total minus 1 GiB available gives 3 GiB, again
        // 75 %.
        assertEquals(SizeFormatter.formatBytesOneDecimal(3L << 30) + "/" + SizeFormatter.formatBytesOneDecimal(4L << 30),
                ((TextView) activity.findViewById(R.id.memory_sum)).getText().toString());
        // 75 % of storage and of memory is used; the screen takes off a random 0 to 2 points.
        float shown = MainActivityStart.phoneUsage;
        assertTrue(String.valueOf(shown), shown > 72.9f && shown <= 75f);
        assertTrue(MainActivityStart.memoryUsage > 72.9f && MainActivityStart.memoryUsage <= 75f);
    }

    @Test
    public void crashEndsTheProcessAlsoWhenItsLogCannotBeWritten() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SecurityManager previous = System.getSecurityManager();
        // Every permission check passes so the test runner keeps working, while an exit turns into
        // a SecurityException whose message carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The handler is called directly on the test thread, so its exit attempt surfaces here
            // as the SecurityException.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
            fail("the process was left running");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Restored in finally so a failed assertion cannot leave the exit-blocking manager in
            // place for later tests.
            System.setSecurityManager(previous);
        }
    }
}
