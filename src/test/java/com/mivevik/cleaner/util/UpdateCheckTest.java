/*
 * Tests the home screen's update check against a local UpdateServer under Robolectric. serve
 * starts a server for a chosen newest version code and publishes its address in the update.server
 * system property. Each test then launches the app or starts the check from the menu, and answered
 * polls the main looper until the expected dialog or toast appears. The first test covers the
 * quiet first-launch check, a repeated menu check, an up-to-date answer and a stopped server. The
 * second test sets the stored last-check time and the clock zone to see when the periodic check
 * runs.
 */
package com.mivevik.cleaner.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.mivevik.cleaner.AppStart;
import com.smarttap.allcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import updateserver.UpdateServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the check has answered, for at most 10 s. */
    private static boolean answered(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms so the check's network work can progress, then runs what was
        // posted to the main looper. The 1000 rounds cap the wait at about 10 s, and a negative
        // check always spends the full 10 s.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The condition is tested once more, so a result posted in the last round still counts.
        return done.getAsBoolean();
    }

    private static boolean updateDialogShown(AlertDialog previous) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must differ from previous, so one shown earlier is not counted again. It must
        // also contain the confirm button, which marks it as the update offer and not some other
        // alert.
        return dialog != previous && dialog.isShowing() && dialog.findViewById(R.id.dialog_select_confirm) != null;
    }

    /** Taps "check for update" in the home screen's menu. */
    private static void checkFromMenu(Activity home) {
        // The title bar's right button opens a popup menu, and the application's latest popup
        // window holds the update item.
        home.findViewById(R.id.title_right_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_menu_update).performClick();
    }

    private UpdateServer serve(int newestVersionCode) throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back.
        UpdateServer server = new UpdateServer(newestVersionCode, 0);
        System.setProperty("update.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    @Test
    public void firstLaunchAndMenuCheckAskTheServer() throws Exception {
        int version = DeviceUtils.getVersionCode(app);
        // The newest version is one above the app's, so the server answers {"update":true}.
        UpdateServer server = serve(version + 1);
        try {
            // No check stored yet: the home screen checks quietly and offers the newer version.
            Activity home = AppStart.launch();
            assertTrue(answered(() -> updateDialogShown(null)));
            AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
            // Cancelling must close the dialog, so the next menu check has to open a new one.
            offered.findViewById(R.id.dialog_select_cancle).performClick();
            assertFalse(offered.isShowing());

            checkFromMenu(home);
            // Passing offered means the old dialog can't satisfy the wait, so the menu check must
            // show a new one.
            assertTrue(answered(() -> updateDialogShown(offered)));

            server.stop();
            // A newest version equal to the app's is not greater, so the server answers
            // {"update":false} and the "already" toast is expected.
            server = serve(version);
            checkFromMenu(home);
            String already = app.getString(R.string.already);
            assertTrue(answered(() -> already.equals(ShadowToast.getTextOfLatestToast())));

            // The property still names the stopped server's port, so the next request fails and
            // the no-network toast is expected.
            server.stop();
            checkFromMenu(home);
            String noNetwork = app.getString(R.string.no_network);
            assertTrue(answered(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            server.stop();
            System.clearProperty("update.server");
        }
    }

    @Test
    public void periodicCheckRunsOnceThreeDaysHavePassedWhateverTheHour() throws Exception {
        UpdateServer server = serve(DeviceUtils.getVersionCode(app) + 1);
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis(), hour = 3600000;
        // The clock reads 21:30 here, so the last check, made in the morning, was on the other half of a 12-hour clock.
        TimeZone.setDefault(new SimpleTimeZone((int) ((21 * hour + hour / 2 - now % (24 * hour)) % (24 * hour)), "evening"));
        try {
            // The format is created after the zone is set, so stored times are written as local
            // times in the 21:30 zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // 70 h before 21:30 is 23:30 three calendar days back, but under 72 h, so no check is
            // expected.
            DeviceUtils.saveUpdateTime(app, format.format(new Date(now - 70 * hour)));
            AppStart.launch();
            assertFalse(answered(() -> updateDialogShown(null)));

            // 82 h back is 11:30 on that same calendar day, past 72 h, so the check runs and the
            // offer appears.
            DeviceUtils.saveUpdateTime(app, format.format(new Date(now - 82 * hour)));
            AppStart.launch();
            assertTrue(answered(() -> updateDialogShown(null)));
        } finally {
            // Restores the JVM-wide default zone so that later tests see the real one.
            TimeZone.setDefault(zone);
            server.stop();
            System.clearProperty("update.server");
        }
    }
}
