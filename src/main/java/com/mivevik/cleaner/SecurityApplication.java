/*
 * Starts the cleaner app's process. onCreate first records the singleton that every helper here
 * reaches through getInstance. It then starts app caching, recommendations, the bundled clean
 * database, the junk and app databases, background scans, the crash handler, ad preloading and
 * analytics, and finally may post a cleaning reminder. Several steps start their own threads, so
 * onCreate can return before the package scan or the white list refresh ends. Reminder timing is
 * shared through the preference keys noticeremind and cleanertime: initNoticeTime seeds the first
 * and showCleanNotification reads both.
 */
package com.mivevik.cleaner;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mivevik.cleaner.apps.InstalledAppCache;
import com.mivevik.cleaner.database2.CacheDatabase;
import com.mivevik.cleaner.database.app.AppDatabaseHelper;
import com.mivevik.cleaner.database.app.AppDatabaseManager;
import com.mivevik.cleaner.database.app.AppManager;
import com.mivevik.cleaner.database.junk.JunkCheckedDatabaseHelper;
import com.mivevik.cleaner.database.junk.JunkDatabaseManager;
import com.mivevik.cleaner.whitelist.MemoryWhiteListDb;
import com.mivevik.cleaner.nativelib.NativeLibLoader;
import com.mivevik.cleaner.process.RunningAppScanner;
import com.mivevik.cleaner.util.AnalyticsUtils;
import com.mivevik.cleaner.util.AssetCopier;
import com.mivevik.cleaner.util.CleanerPrefs;
import com.mivevik.cleaner.util.FileUtils;
import com.mivevik.cleaner.util.PrefsUtils;
import com.mivevik.cleaner.util.TimeUtils;
import com.mivevik.cleaner.receiver.NotificationBroadcastReceiver;
import com.smarttap.allcleaner.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SecurityApplication extends Application {
    /**
     * Set at the start of onCreate and null before that, so getInstance and every method that
     * calls it must not run earlier.
     */
    private static SecurityApplication instance;
    /**
     * Holds the last native ad that finished loading. It stays null until a load succeeds, and a
     * failed load leaves any earlier ad in place.
     */
    public static NativeAd nativeAd;// facebook广告
    // facebook广告
    private  String adPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID";

    /**
     * Parallel arrays filled by initRecommendations: entry i of the names, package names, icons
     * and logos describes the same recommended app, so their order must match.
     */
    public String[] recommendApps;
    public String[] recommendPackageNames;
    public int[] recommendIcons;
    public int[] recommendLogos;
    public static boolean noticeEnabled;
    public static int notificationId = 110;
    public static NativeExpressAdView expressAdView;

    public static SecurityApplication getInstance() {
        return instance;
    }

    /**
     * Posts at most one reminder per call, choosing memory or junk wording at random. It posts
     * only when the reminder gap is above 28 and the last clean is not 1 to 10 units back, where
     * both gaps are computed with a 60000 ms (one minute) unit.
     */
    public static void showCleanNotification(){
        // The Settings notification switch (app_notice, on by default) turns the reminder off.
        if (!PrefsUtils.getBoolean(SecurityApplication.getInstance(), "app_notice", true)) {
            return;
        }
        String currentTime = TimeUtils.getCurrentTime();
        String oldTime = PrefsUtils.getString(SecurityApplication.getInstance(), "noticeremind");
        // With no stored reminder time nothing is shown. The current time is only stored, so the
        // interval starts counting now.
        if (!TextUtils.isEmpty(oldTime)){
            int diffTime = TimeUtils.getTimeDiff(oldTime, currentTime, 60000);
            int oldCleanTime = 0;
            String cleanertime = PrefsUtils.getStringWithDefault(SecurityApplication.getInstance(), "cleanertime", "0");
            if (!TextUtils.isEmpty(cleanertime)){
                oldCleanTime = TimeUtils.getTimeDiff(cleanertime, currentTime, 60000);
            }
            // Example: a reminder 20 units ago gives diffTime 20, so the method returns. At 30
            // units with a clean 5 units ago, oldCleanTime 5 also returns. A clean gap of 0 never
            // blocks on its own.
            if ((oldCleanTime <= 10 && oldCleanTime != 0) || diffTime <= 28){
                return;
            }

            // nextInt(2) gives 0 or 1 with equal chance. 0 posts the memory reminder and 1 posts
            // the junk reminder; the branches differ only in event name, large icon and title.
            int random = new Random().nextInt(2);
            if (random == 0){
                AnalyticsUtils.logEvent(SecurityApplication.getInstance(), "NotificationBar_notice_memory");
                Intent clickIntent = new Intent(SecurityApplication.getInstance(), NotificationBroadcastReceiver.class);
                clickIntent.setAction("notification_clicked");
                clickIntent.putExtra("type", 1010);
                PendingIntent pendingIntent, cancelClean;
                // The click and dismiss intents share request code 1010 but have different
                // actions, so they stay distinct PendingIntents, and FLAG_ONE_SHOT lets each fire
                // once.
                pendingIntent = PendingIntent.getBroadcast(SecurityApplication.getInstance(), 1010, clickIntent,
                        PendingIntent.FLAG_ONE_SHOT);
                Intent cancelIntent = new Intent(
                        SecurityApplication.getInstance(),
                        NotificationBroadcastReceiver.class);
                cancelIntent.setAction("notification_cancelled");
                cancelIntent.putExtra("type", 1010);

                cancelClean = PendingIntent.getBroadcast(SecurityApplication.getInstance(), 1010,
                        cancelIntent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(SecurityApplication.getInstance());
                if (builder != null){
                    builder.setSmallIcon(R.drawable.icon_head_logo);
                    Bitmap bitmap = BitmapFactory.decodeResource(SecurityApplication.getInstance().getResources(),
                            R.drawable.icon_notice_pic_1);
                    builder.setLargeIcon(bitmap);
                    // The title resource is parsed as HTML, so markup in the string shows as
                    // styled text.
                    builder.setContentTitle(Html.fromHtml(SecurityApplication.getInstance().getString(R.string.ram_g)));
                    builder.setContentText(SecurityApplication.getInstance().getString(R.string.will_clean));
                    builder.setContentIntent(pendingIntent);
                    builder.setDeleteIntent(cancelClean);
                }
                NotificationManager manager = (NotificationManager) SecurityApplication.getInstance()
                        .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                if (manager != null && builder != null){
                    // Posting under the fixed id 1010 replaces any reminder of either kind still
                    // shown.
                    manager.notify(1010, builder.build());
                }
            }else{
                AnalyticsUtils.logEvent(SecurityApplication.getInstance(), "NotificationBar_notice_junk");
                Intent clickIntent = new Intent(SecurityApplication.getInstance(), NotificationBroadcastReceiver.class);
                clickIntent.setAction("notification_clicked");
                clickIntent.putExtra("type", 1010);
                PendingIntent pendingIntent, cancelClean;
                pendingIntent = PendingIntent.getBroadcast(SecurityApplication.getInstance(), 1010, clickIntent,
                        PendingIntent.FLAG_ONE_SHOT);
                Intent cancelIntent = new Intent(
                        SecurityApplication.getInstance(),
                        NotificationBroadcastReceiver.class);
                cancelIntent.setAction("notification_cancelled");
                cancelIntent.putExtra("type", 1010);

                cancelClean = PendingIntent.getBroadcast(SecurityApplication.getInstance(), 1010,
                        cancelIntent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(SecurityApplication.getInstance());
                if (builder != null){
                    builder.setSmallIcon(R.drawable.icon_head_logo);
                    Bitmap bitmap = BitmapFactory.decodeResource(SecurityApplication.getInstance().getResources(),
                            R.drawable.icon_notice_pic_2);
                    builder.setLargeIcon(bitmap);
                    builder.setContentTitle(Html.fromHtml(SecurityApplication.getInstance().getString(R.string.garbage)));
                    builder.setContentText(SecurityApplication.getInstance().getString(R.string.will_clean));
                    builder.setContentIntent(pendingIntent);
                    builder.setDeleteIntent(cancelClean);
                }
                NotificationManager manager = (NotificationManager) SecurityApplication.getInstance()
                        .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                if (manager != null && builder != null){
                    manager.notify(1010, builder.build());
                }
            }
            // The next reminder is measured from this one.
            PrefsUtils.putValue(SecurityApplication.getInstance(), "noticeremind", currentTime);
        }else{
            PrefsUtils.putValue(SecurityApplication.getInstance(), "noticeremind", currentTime);
        }
    }

    /**
     * Seeds noticeremind only on first run. Because onCreate calls this before
     * showCleanNotification, the first launch finds a gap of about 0, which is at most 28, so no
     * reminder shows then.
     */
    private void initNoticeTime(){
        String oldTime = PrefsUtils.getString(SecurityApplication.getInstance(), "noticeremind");
        String currentTime = TimeUtils.getCurrentTime();
        if (TextUtils.isEmpty(oldTime)){
            PrefsUtils.putValue(SecurityApplication.getInstance(), "noticeremind", currentTime);
        }
    }

    /**
     * Opens the app database on the calling thread. Only if no earlier scan has completed does it
     * record every installed non-system package, on a background thread.
     */
    private void startPackageScan() {
        AppDatabaseManager.initializeInstance(new AppDatabaseHelper(this));
        if (!CleanerPrefs.hasInitDb()) {
            Thread thread = new Thread() {

                @Override
                public void run() {
                    // GET_GIDS adds group ids to each PackageInfo, but only the applicationInfo
                    // flags are read below.
                    List<PackageInfo> pkgs = SecurityApplication.getInstance().getPackageManager()
                            .getInstalledPackages(PackageManager.GET_GIDS);
                    // Only record apps that are not part of the system image
                    for (PackageInfo pkg : pkgs) {
                        if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            AppManager.getInstance().addPackage(pkg);
                        }
                    }
                    // Set only once every package is recorded, so a scan cut short runs again on
                    // the next launch.
                    CleanerPrefs.setHasInitDb(true);
                }
            };
            thread.start();
        }
    }

    private void initEngine() {
        InstalledAppCache.getInstance().startLoading();
    }

    private void initTasks() {
        JunkDatabaseManager.initialize(new JunkCheckedDatabaseHelper(this));
    }

    /**
     * The white list refresh runs on its own thread and may finish after onCreate returns, while
     * the recommendation arrays are filled right away.
     */
    private void initRecommendations() {
        new Thread(){
            @Override
            public void run() {
                MemoryWhiteListDb.refreshWhiteList(getInstance());
            }
        }.start();
        recommendApps = getResources().getStringArray(R.array.recommend);
        recommendPackageNames = new String[] { "com.simpleapp.vlocker", "com.simpleapp.mplayer",
                "com.simpleapp.shareapps" };
        recommendIcons = new int[] { R.drawable.vlocker, R.drawable.mplayer, R.drawable.allshare };
        recommendLogos = new int[] { R.drawable.icon_logo_vlocker, R.drawable.icon_logo_mplayer,
                R.drawable.icon_logo_allshare };
    }

    /**
     * Replaces the default handler for every thread. The stack trace is logged and written under
     * crash/ on external storage, then the process ends with status 1. It is installed partway
     * through onCreate, so exceptions thrown in earlier steps do not reach it.
     */
    private void initCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Writer writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                ex.printStackTrace(printWriter);
                String s = writer.toString();

                Log.d("EXCEPTION", s);
                FileOutputStream fos;
                try {
                    long current = System.currentTimeMillis();
                    String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                            .format(new Date());
                    // The name carries both the second-level stamp and the millisecond count, so
                    // two crashes within one second still get separate files.
                    String fileName = "TapClean-crash-" + time + "-" + current + ".log";
                    // The log is written only while external storage is mounted. The process exits
                    // afterwards either way, also when writing throws.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File dir = new File(path, "crash");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        fos = new FileOutputStream(dir.getAbsoluteFile() + File.separator
                                + fileName);
                        fos.write(s.getBytes());
                        fos.close();
                    }
                } catch (Exception e) {
                    Log.e("EXCEPTION", "an error while writing file...", e);
                }
                System.exit(1);
            }
        });
    }

    /**
     * Only the native ad is preloaded, and its result arrives later through loadFacebookAd's
     * listener.
     */
    public void preloadAd(){
        loadFacebookAd();
    }

    /**
     * Copies the bundled clean database from assets into the app files directory when the file at
     * FileUtils.getDatabasePath is missing. CacheDatabase is opened only after the copy reports
     * success.
     */
    public void copyCleanBases() {
        String dbPath = FileUtils.getDatabasePath();
        File file = new File(dbPath);
        if (!file.exists()) {
            try {
                String cleanBaseName = "cycleanbases.db";
                String storageBaseName = FileUtils.ensureTrailingSeparator(getFilesDir()
                        .getAbsolutePath());
                String storageCleanBasePath = storageBaseName + cleanBaseName;
                boolean copied = AssetCopier.copyAsset("cycleanbases", storageCleanBasePath);
                if (copied) {
                    CacheDatabase.getInstance();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file would stop every later copy.
                file.delete();
            }
        }
    }

    /**
     * Starts an asynchronous load. The static nativeAd is replaced only in onAdLoaded, so readers
     * may see null or an older ad while the load runs. Errors and impressions are ignored, and
     * clicks are only logged.
     */
    public void loadFacebookAd(){
        final NativeAd mFacebookAd = new NativeAd(SecurityApplication.getInstance(), adPlacementId);
        mFacebookAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) { }

            @Override
            public void onAdLoaded(Ad ad) {
                SecurityApplication.nativeAd = mFacebookAd;
            }

            @Override
            public void onAdClicked(Ad ad) {
                AnalyticsUtils.logEvent(SecurityApplication.getInstance(),"qingliye_facebookAd google_clean");
            }

            @Override
            public void onLoggingImpression(Ad ad) { }
        });
        mFacebookAd.loadAd();
    }

    /**
     * Order matters here. instance is set first because nearly every step reaches the app through
     * getInstance, and initNoticeTime runs before showCleanNotification so a reminder time always
     * exists by then.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        initEngine();

        initRecommendations();

        // Runs on the main thread, so copying the asset delays startup the first time.
        copyCleanBases();

        initTasks();

        startPackageScan();

        NativeLibLoader.getInstance();

        RunningAppScanner.startCacheRefresh();

        initCrashHandler();

        preloadAd();

        initNoticeTime();

        //for app event log sdk
        AppEventsLogger.newLogger(this);
        // Logs a welcome event each time the process starts.
        AppEventsLogger.newLogger(SecurityApplication.this).logEvent("welcome");

        com.a.a.a.a_2.a(this, new com.a.a.a.b()).b();
        CrashReport.initCrashReport(getInstance(), "YOUR_BUGLY_APP_ID", false);

        showCleanNotification();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
