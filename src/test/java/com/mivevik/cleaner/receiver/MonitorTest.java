/*
 * Drives the app's package-change monitor end to end under Robolectric. Each test starts with two
 * things on storage: a 4096-byte archive in Download, and a residual folder holding one 2048-byte
 * file. The package is registered both as that archive's contents and as installed. broadcast
 * sends an added or removed package intent to the manifest receiver, waits for its asynchronous
 * work and returns the activity it started, if any. cleanUp opens that monitor screen, taps the
 * offer's clean button and reads the released size from the dialog that replaces the offer.
 */
package com.mivevik.cleaner.receiver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.mivevik.cleaner.activity.WhiteListActivity;
import com.mivevik.cleaner.activity.moniter.MonitorInstallAppActivity;
import com.mivevik.cleaner.activity.moniter.MonitorUnistallAppActivity;
import com.mivevik.cleaner.util.CleanerPrefs;
import com.mivevik.cleaner.util.FileUtils;
import com.mivevik.cleaner.util.SizeFormatter;
import com.smarttap.allcleaner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    // Telegram: its package and its folder are a residual rule in assets/cycleanbases.
    private static final String PKG = "org.telegram.messenger";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The archive the added-package monitor should offer; the first test expects exactly this path
     * as the only entry of the "filelist" extra.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "Download/Telegram.apk");
    private final File residual = new File(Environment.getExternalStorageDirectory(), "Telegram");

    @Before
    public void apkAndResidualFolderOnStorage() throws Exception {
        // Storage state and both CleanerPrefs flags are set before every test, so each starts from
        // the same settings whatever an earlier test changed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CleanerPrefs.setUseless(true);
        CleanerPrefs.setResidual(true);
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // 4096 zero bytes, which the released-size text later shows as 4.00KB (4096 / 1024 =
            // 4.00).
            out.write(new byte[4096]);
        }
        residual.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(residual, "1.jpg"))) {
            out.write(new byte[2048]);
        }
        // One PackageInfo serves as the parsed archive and as the installed package, so the file
        // in Download and the broadcast's package carry the same package name.
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Telegram";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.setPackageArchiveInfo(apk.getPath(), info);
        packages.installPackage(info);
    }

    /** Sends the package change to the app and waits (at most 30 s) until its receiver is done. */
    private Intent broadcast(String action) throws Exception {
        // The package: URI carries the package name in its scheme-specific part, where package
        // broadcasts put it.
        Intent intent = new Intent(action, Uri.fromParts("package", PKG, null));
        // Robolectric registers manifest receivers by action alone, so the intent names the one
        // that the manifest resolves for it.
        ActivityInfo declared = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo;
        app.sendBroadcast(intent.setClassName(declared.packageName, declared.name));
        // Runs onReceive on the main looper; the receiver may continue off it, hence the wait
        // below.
        ShadowLooper.idleMainLooper();
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            if (receiver instanceof AppChangedReceiver) {
                // Only AppChangedReceiver is waited on; get throws a TimeoutException after 30
                // seconds instead of hanging the test.
                ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
                result.getFuture().get(30, TimeUnit.SECONDS);
            }
        }
        // Null when the receiver started no activity, which the white-list test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the monitor's clean-up button and runs the deletion until the released size is shown. */
    private String cleanUp(Class<? extends Activity> monitorType, Intent monitor) throws Exception {
        // setup takes the monitor through create, start and resume, which shows the offer dialog
        // read next.
        Robolectric.buildActivity(monitorType, monitor).setup();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.button2).performClick();
        // Polls up to 1000 × 10 ms, about 10 s, letting the deletion run and its result be posted
        // to the main looper, until a new dialog replaces the offer.
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == offer; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ad_dialog_text)).getText().toString();
    }

    @Test
    public void installOffersTheLeftApkAndRemovalTheResidualFolderAndBothDelete() throws Exception {
        Intent monitor = broadcast(Intent.ACTION_PACKAGE_ADDED);
        assertEquals(MonitorInstallAppActivity.class.getName(), monitor.getComponent().getClassName());
        assertEquals(Collections.singletonList(apk.getPath()), monitor.getStringArrayListExtra("filelist"));
        String released = cleanUp(MonitorInstallAppActivity.class, monitor);
        assertFalse(apk.exists());
        assertTrue(released, released.contains("4.00KB"));

        // The package is removed before the second broadcast so the removal monitor finds it no
        // longer installed.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        // Measured before the broadcast because the folder is gone once the clean-up runs; two
        // decimals match the released-size text.
        String folderSize = SizeFormatter.formatBytesScaled(FileUtils.getFolderSize(residual), 2);
        monitor = broadcast(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals(MonitorUnistallAppActivity.class.getName(), monitor.getComponent().getClassName());
        released = cleanUp(MonitorUnistallAppActivity.class, monitor);
        assertFalse(residual.exists());
        assertTrue(released, released.contains(folderSize));
    }

    @Test
    public void cleanUpEndingAfterTheMonitorIsDestroyedShowsNoResult() throws Exception {
        ActivityController<MonitorInstallAppActivity> screen =
                Robolectric.buildActivity(MonitorInstallAppActivity.class, broadcast(Intent.ACTION_PACKAGE_ADDED)).setup();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.button2).performClick();
        // The tap is handled after the screen is gone, so the deletion ends after it too.
        screen.pause().stop().destroy();
        // Waits up to about 10 s for the deletion to remove the archive.
        for (int i = 0; i < 1000 && apk.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A further 100 ms and looper pass let any late result post arrive before checking that no
        // new dialog appeared.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertFalse(apk.exists());
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void whiteListHubSwitchesOffMeanNoMonitor() throws Exception {
        // setupActivity returns a resumed hub; each of its two switches is clicked once from its
        // starting state.
        Activity hub = Robolectric.setupActivity(WhiteListActivity.class);
        hub.findViewById(R.id.whitelistactivity_switch).performClick();
        hub.findViewById(R.id.whitelistactivity_switch2).performClick();
        assertNull(broadcast(Intent.ACTION_PACKAGE_ADDED));
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        assertNull(broadcast(Intent.ACTION_PACKAGE_REMOVED));
        // Neither file was touched, since no monitor ran.
        assertTrue(apk.exists() && residual.exists());
    }
}
