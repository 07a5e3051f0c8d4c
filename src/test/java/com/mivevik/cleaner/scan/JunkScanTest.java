/*
 * Exercises the junk scan in two ways. The first two tests open the clean screen through
 * ScanScreen over files placed on external storage, and read the result rows as "title size"
 * strings. The others run single parts directly: the result sorting, ScanTask's cancel path, the
 * app-cache task, TaskRunner, the memory scanner and ApkParser. Those tests count the event codes
 * their listeners receive. Sizes go through the screen's own two-decimal formatter, so expected
 * values are written as byte sums. Singletons such as CleanerManager and InstalledAppCache are
 * reset by the tests that depend on them, since static state outlives a single test.
 */
package com.mivevik.cleaner.scan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mivevik.cleaner.apk.ApkParser;
import com.mivevik.cleaner.apps.InstalledAppCache;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.clean.JunkResult;
import com.mivevik.cleaner.clean.ScanListener;
import com.mivevik.cleaner.clean.ScanOptions;
import com.mivevik.cleaner.i.process.ProcessJunkScanner;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.junk.manager.CleanerManager;
import com.mivevik.cleaner.scan.app.AppCacheScanTask;
import com.mivevik.cleaner.scan.app.AppJunkItem;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailScanner;
import com.smarttap.allcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.mivevik.cleaner.util.SizeFormatter.formatBytesScaled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen gives the result list room to lay out every row, because ScanScreen.rows only
 * reads rows that currently have views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class JunkScanTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Two decimals, as the screen shows sizes, so the expected strings compare exactly.
     */
    private static String size(long bytes) {
        return formatBytesScaled(bytes, 2);
    }

    @Test
    public void scanListsEachKindOfJunkWithItsSize() throws Exception {
        // Facebook is installed with 50,000 bytes of app cache and has a cache folder the rule database names.
        ScanScreen.install("com.facebook.katana", "Facebook", 50000);
        // The parent of the written file is the cache folder itself; its own length is added to
        // the content size below.
        File cache = ScanScreen.place("Android/data/com.facebook.katana/cache/img.bin", 20000).getParentFile();
        ScanScreen.place("Download/old.apk", 3000);
        ScanScreen.place(ThumbnailScanner.dcimPath + "/.thumbnails/t1.jpg", 4000);
        File ad = ScanScreen.place(".adcache/ad.bin", 6000).getParentFile();
        // Telegram is not installed: its folder is a residual.
        File residual = ScanScreen.place("Telegram/file.bin", 7000).getParentFile();
        // Left empty so the scan lists it as an empty folder; its size is only the directory
        // entry's length on the host file system.
        File empty = new File(Environment.getExternalStorageDirectory(), "Notes");
        empty.mkdirs();
        // A vault folder, even empty, is never offered.
        new File(Environment.getExternalStorageDirectory(), ".EncryptedFolder/Notes").mkdirs();

        FragmentActivity screen = ScanScreen.open();

        // Folder sizes count the folder entries too.
        long cacheSize = 20000 + cache.length();
        // The first header's total is the sum of the four rows below it: 50000 system cache, the
        // cache folder, the empty folder and 4000 thumbnail bytes. Each later group shows a header
        // and a single child of the same size.
        assertEquals(Arrays.asList(
                app.getString(R.string.junk_files) + " " + size(50000 + cacheSize + empty.length() + 4000),
                app.getString(R.string.sys_cache) + " " + size(50000),
                app.getString(R.string.app_cache_junk_detail, "Facebook") + " " + size(cacheSize),
                app.getString(R.string.empty_folder) + " " + size(empty.length()),
                app.getString(R.string.gallery_thumbnails) + " " + size(4000),
                app.getString(R.string.useless_apk_title) + " " + size(3000),
                "old " + size(3000),
                app.getString(R.string.unistall_residual) + " " + size(7000 + residual.length()),
                "Telegram " + size(7000 + residual.length()),
                app.getString(R.string.ad_junk) + " " + size(6000 + ad.length()),
                "AdCache " + size(6000 + ad.length())), ScanScreen.rows(screen));
        // Finished: the button offers the clean.
        assertTrue(((TextView) screen.findViewById(R.id.tv_bottom_status_text)).getText().toString()
                .startsWith(app.getString(R.string.sys_cache_one_tap_boost)));
    }

    @Test
    public void volumeKeysAreLeftToTheSystemAndBackCloses() throws Exception {
        ScanScreen.place("Download/old.apk", 3000);
        FragmentActivity screen = ScanScreen.open();
        // false means the activity did not consume the key, leaving volume up to the system.
        assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void systemCacheOfManyAppsWithEqualSizesIsListedLargestFirst() {
        // Cleared first so the manager's app-cache list holds only the 64 items added here.
        CleanerManager.getInstance().clearAll();
        CleanerManager manager = CleanerManager.getInstance();
        // Sizes in this order made the sort throw "Comparison method violates its general contract".
        for (int i = 0; i < 64; i++) {
            AppJunkItem item = new AppJunkItem();
            // Sizes cycle through 2000, 2001 and 2002, shifted every seven items. i = 6 gives 6 %
            // 3 = 0, so 2000, but i = 7 gives (7 + 1) % 3 = 2, so 2002; equal sizes recur
            // throughout.
            item.setSize(2000 + (i + i / 7) % 3);
            manager.addAppCache(item);
        }
        // buildResults sorts the app caches largest first: 2002 must come first and 2000 last.
        JunkResult.buildResults(manager);
        assertEquals(2002, manager.appCaches.get(0).getSize());
        assertEquals(2000, manager.appCaches.get(63).getSize());
        // The cache folders of one app are sorted the same way.
        List<SdCacheGroup.SdCacheItem> folders = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            folders.add(new SdCacheGroup.SdCacheItem());
            folders.get(i).size = 2000 + (i + i / 7) % 3;
        }
        // SdCacheItem's natural order must also be descending by size.
        Collections.sort(folders);
        assertEquals(2002, folders.get(0).size);
        assertEquals(2000, folders.get(63).size);
    }

    @Test
    public void aStoppedScanEndsOnceWhenAllItsPartsHaveFinished() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CleanerManager.getInstance().clearAll();
        List<Integer> events = new ArrayList<>();
        // The callback records only the what code of each update; code 28 must arrive exactly
        // once.
        ScanTask scan = new ScanTask((what, arg1, arg2, obj) -> events.add(what));
        scan.start();
        // Cancelled right after starting, while the parts are still running.
        scan.cancel();
        // Polls up to 3000 × 5 ms, about 15 s, while the main looper delivers posted events, until
        // 28 arrives.
        for (int i = 0; i < 3000 && !events.contains(28); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        ((TaskRunner) ReflectionHelpers.getField(scan, "runner")).worker.join(10000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, Collections.frequency(events, 28));
        assertTrue(scan.getSession().isFinished());
    }

    @Test
    public void appCacheScanMarksItsLastAppEvenWhenThatAppIsGone() throws Exception {
        ScanScreen.install("com.example.gone", "Gone", 50000);
        // A fresh InstalledAppCache reads the package list again, so it includes the package just
        // added, as its last entry.
        ReflectionHelpers.setStaticField(InstalledAppCache.class, "instance", ReflectionHelpers.callConstructor(InstalledAppCache.class));
        List<PackageInfo> apps = InstalledAppCache.getInstance().getPackages();
        assertEquals("com.example.gone", apps.get(apps.size() - 1).packageName);
        // Uninstalled after the list of apps was read.
        shadowOf(app.getPackageManager()).removePackage("com.example.gone");
        List<Integer> events = Collections.synchronizedList(new ArrayList<>());
        AppCacheScanTask task = new AppCacheScanTask();
        task.setListener(new ScanListener() {
            @Override public void onScanUpdate(int what, int arg1, int arg2, Object obj) { }
            @Override public void onScanItem(int what, Object item) { events.add(what); }
        });
        // The task runs on its own thread while this one idles the main looper, so anything the
        // task posts there is run while it works.
        Thread scan = new Thread(() -> task.execute(null));
        scan.start();
        while (scan.isAlive()) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // onScanItem must have received code 3 even though the last app was gone.
        assertTrue(events.contains(3));
    }

    @Test
    public void runnerTellsItsCallbackWhenAllTasksHaveRun() throws Exception {
        List<Integer> states = new ArrayList<>();
        TaskRunner runner = new TaskRunner();
        runner.setCallback(new TaskRunner.Callback() {
            @Override public void onStateChanged(int oldState, int newState) { states.add(newState); }
            @Override public void onTaskDone(JunkFilter task) { }
        });
        // A single filter that returns true at once.
        runner.enqueue(task -> true);
        runner.start();
        runner.worker.join(10000);
        // The callback must see state 1 when the runner starts and 2 once the queue has run, and
        // no others.
        assertEquals(Arrays.asList(1, 2), states);
    }

    @Test
    public void memoryScanCancelledWhileListingAppsEndsOnce() {
        final int[] ends = {0};
        ProcessJunkScanner scanner = new ProcessJunkScanner();
        scanner.setListener(new ScanListener() {
            @Override public void onScanUpdate(int what, int arg1, int arg2, Object obj) { }
            // Counts onScanItem calls with code 400; exactly one is expected.
            @Override public void onScanItem(int what, Object item) { ends[0] += what == 400 ? 1 : 0; }
        });
        // Not cancelled when the scan starts, cancelled by the time the running apps are listed.
        scanner.execute(new ScanOptions() {
            int asked;
            // asked++ > 0 is false on the first call (0 > 0) and true on every later one, so only
            // the first check sees the scan as running.
            @Override public boolean isFinished() { return asked++ > 0; }
        });
        assertEquals(1, ends[0]);
    }

    @Test
    public void apkParserReadsArchivesAgainWhenRestartedAfterACancel() throws Exception {
        // place creates the Download folder and mounts storage; the copy then replaces the empty
        // file with an archive from the build's target folder.
        File apk = ScanScreen.place("Download/app.apk", 0);
        Files.copy(new File("target/allcleaner.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ApkParser parser = new ApkParser(app);
        parser.initInstalledPackages();
        // Cancelled between the two initInstalledPackages calls; parseApk must still return a
        // result after the second.
        parser.cancel();
        parser.initInstalledPackages();
        assertNotNull(parser.parseApk(apk));
    }
}
