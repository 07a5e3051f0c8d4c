/*
 * Scans a prepared external storage through ScanScreen and checks what the junk list and its clean
 * action delete. placeJunk installs one app and lays out one file or folder per kind of junk. The
 * tests tick or untick rows, clean, or open a row's detail dialog, then check which files remain.
 * Tick choices are stored in a database, so a second scan shows them again. A shadow package
 * manager counts requests to free system caches, and the h2000dp qualifier gives a tall screen so
 * more rows are laid out at once.
 */
package com.mivevik.cleaner.fragment;

import android.app.ActivityManager;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivevik.cleaner.junk.manager.CleanerManager;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.scan.ScanScreen;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailScanner;
import com.mivevik.cleaner.util.DeviceUtils;
import com.mivevik.cleaner.util.PrefsUtils;
import com.smarttap.allcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JunkCleanTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Set by placeJunk: cache, ad and residual are the folders holding the placed files, apk and
     * thumbnail the files themselves, and empty an empty folder.
     */
    private File cache, apk, thumbnail, ad, residual, empty;

    private void placeJunk() throws Exception {
        ScanScreen.install("com.facebook.katana", "Facebook", 0);
        cache = ScanScreen.place("Android/data/com.facebook.katana/cache/img.bin", 20000).getParentFile();
        apk = ScanScreen.place("Download/old.apk", 3000);
        thumbnail = ScanScreen.place(ThumbnailScanner.dcimPath + "/.thumbnails/t1.jpg", 4000);
        ad = ScanScreen.place(".adcache/ad.bin", 6000).getParentFile();
        residual = ScanScreen.place("Telegram/file.bin", 7000).getParentFile();
        empty = new File(Environment.getExternalStorageDirectory(), "Notes");
        empty.mkdirs();
    }

    /**
     * Finds a row by its title text through ScanScreen.row and returns that row's tick box.
     */
    private static CheckBox tick(FragmentActivity screen, String title) {
        return ScanScreen.row(screen, title).findViewById(R.id.junk_title_cb);
    }

    @Test
    public void cleanDeletesExactlyWhatIsTickedAndTicksAreKeptBetweenScans() throws Exception {
        // The result screen comes after the list's layout animation, which runs only as frames are drawn.
        ShadowView.setUseRealDrawTraversals(true);
        placeJunk();
        FragmentActivity screen = ScanScreen.open();
        // Residuals and thumbnails start ticked, APKs unticked.
        tick(screen, "Telegram").performClick();
        tick(screen, app.getString(R.string.gallery_thumbnails)).performClick();
        tick(screen, "old").performClick();
        // settle runs before reopening, so the next scan starts from the state these clicks left.
        ScanScreen.settle();

        // The new scan must show the three rows flipped, which proves the choices were stored and
        // not just held by the old screen.
        screen = ScanScreen.open();
        assertFalse(tick(screen, "Telegram").isChecked());
        assertFalse(tick(screen, app.getString(R.string.gallery_thumbnails)).isChecked());
        assertTrue(tick(screen, "old").isChecked());

        // Running apps as the memory scan hands them on (on this host the scan itself sees none): one unticked, one ticked.
        List<AppProcessItem> runningApps = new ArrayList<AppProcessItem>();
        for (String pkg : new String[] {"com.example.chat", "com.example.game"}) {
            AppProcessItem running = new AppProcessItem();
            running.setPackageName(pkg);
            running.setRestartable(true);
            running.setSelected(pkg.endsWith("game"));
            runningApps.add(running);
        }
        // Only the selected app, com.example.game, is expected to be killed by the clean.
        CleanerManager.getInstance().setPackages(runningApps);
        // Expected bytes freed: the 20000-byte cache file plus the length the host reports for its
        // folder, the 3000-byte APK now ticked, the 6000-byte ad file plus its folder's length,
        // and the empty folder's own length; the thumbnail (4000) and the residual file (7000) are
        // left out because they were unticked.
        long ticked = 20000 + cache.length() + 3000 + 6000 + ad.length() + empty.length();
        screen.findViewById(R.id.tv_bottom_status_text).performClick();
        ScanScreen.settle();
        // Ten seconds of main-looper time let the result screen's delays finish before its text is
        // read.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(cache.exists() || apk.exists() || ad.exists() || empty.exists());
        assertTrue(thumbnail.exists() && new File(residual, "file.bin").exists());
        assertEquals("com.example.game", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        // splitSize gives the number and its unit separately, which fill the two placeholders of
        // the result string.
        String[] freed = DeviceUtils.splitSize(ticked);
        assertEquals(Html.fromHtml(app.getString(R.string.this_time_cleaned_result, freed[0], freed[1])).toString(),
                ((TextView) screen.findViewById(R.id.veryclean)).getText().toString());
    }

    @Test
    public void tickIsKeptOnceTheTickStoreOpensAfterFailingToOpen() throws Exception {
        placeJunk();
        // The tick store can't be opened while a folder stands at its path.
        File blocker = new File(app.getDatabasePath("junk_checked_db.db"), "blocker");
        blocker.mkdirs();
        FragmentActivity screen = ScanScreen.open();
        blocker.delete();
        blocker.getParentFile().delete();
        tick(screen, "Telegram").performClick();
        ScanScreen.settle();

        assertFalse(tick(ScanScreen.open(), "Telegram").isChecked());
    }

    @Test
    public void detailDialogDeleteRemovesItsOneItem() throws Exception {
        placeJunk();
        FragmentActivity screen = ScanScreen.open();
        ExpandableListView list = screen.findViewById(R.id.clean_list_lv);
        View row = ScanScreen.row(screen, "AdCache");
        // performItemClick opens the row's detail dialog, and button2 in it deletes that one item.
        list.performItemClick(row, list.getPositionForView(row), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        ScanScreen.settle();

        assertFalse(ad.exists());
        assertTrue(cache.exists() && apk.exists() && thumbnail.exists() && residual.exists() && empty.exists());
        // rows lists the titles on screen; joining them checks that no row title still contains
        // AdCache.
        assertFalse(String.join(",", ScanScreen.rows(screen)).contains("AdCache"));
    }

    /** The host's package manager, which frees nothing, counting the requests to free the app caches. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class CacheFreeingPackageManager extends ShadowApplicationPackageManager {
        /**
         * Static so the test can reset it and read it back; it counts calls made on any instance.
         */
        static int freeRequests;

        @Implementation
        @Override
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            freeRequests++;
        }
    }

    /**
     * Presses the bottom button that starts the clean and waits for the screen to settle.
     */
    private static void clean(FragmentActivity screen) throws InterruptedException {
        screen.findViewById(R.id.tv_bottom_status_text).performClick();
        ScanScreen.settle();
    }

    @Test
    @Config(shadows = CacheFreeingPackageManager.class)
    public void systemCachesAreFreedOnlyWhileTheirRowIsTicked() throws Exception {
        placeJunk();
        ScanScreen.install("com.facebook.katana", "Facebook", 400000);
        // Reset after all setup, so only requests made by the cleans below are counted.
        CacheFreeingPackageManager.freeRequests = 0;
        FragmentActivity screen = ScanScreen.open();
        // The sys_cache row starts ticked, so this click unticks it and the clean must free
        // nothing; that choice is stored, so on the second scan the click ticks the row again and
        // exactly one request follows.
        tick(screen, app.getString(R.string.sys_cache)).performClick();
        clean(screen);
        assertEquals(0, CacheFreeingPackageManager.freeRequests);

        // As if more than 3 minutes had passed, so that the screen scans again instead of showing the last result.
        PrefsUtils.putValue(app, "cleanertime", "0");
        screen = ScanScreen.open();
        tick(screen, app.getString(R.string.sys_cache)).performClick();
        clean(screen);
        assertEquals(1, CacheFreeingPackageManager.freeRequests);
    }

    @Test
    public void thumbnailsDialogDeletesTheThumbnailsOfAnUntickedRow() throws Exception {
        placeJunk();
        FragmentActivity screen = ScanScreen.open();
        // The thumbnails row is unticked first; the dialog's delete must still remove the
        // thumbnail while every other item stays.
        tick(screen, app.getString(R.string.gallery_thumbnails)).performClick();
        ExpandableListView list = screen.findViewById(R.id.clean_list_lv);
        View row = ScanScreen.row(screen, app.getString(R.string.gallery_thumbnails));
        list.performItemClick(row, list.getPositionForView(row), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        ScanScreen.settle();

        assertFalse(thumbnail.exists());
        assertTrue(cache.exists() && apk.exists() && ad.exists() && residual.exists() && empty.exists());
    }
}
