/*
 * Runs one full junk scan: start() builds six scanners, attaches a listener to each, queues them
 * on a new TaskRunner and starts it. Scanners report from the runner's worker thread by posting
 * numbered messages to a Handler. handleMessage turns each message into a call on the shared
 * CleanerManager session, either adding an item or marking one scan finished, and then forwards
 * the message unchanged to the Listener, if one is set. Each finish case checks
 * session.isFinished() and, when it is true, posts 28, which closes the cache database and turns
 * totalElapsed into a duration. A new start() first cancels the previous runner.
 */
package com.mivevik.cleaner.scan;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.clean.ScanListener;
import com.mivevik.cleaner.clean.ad.AdItem;
import com.mivevik.cleaner.clean.ad.CacheScanTask;
import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.apk.ApkScanTask;
import com.mivevik.cleaner.scan.app.AppCacheScanTask;
import com.mivevik.cleaner.scan.app.AppJunkItem;
import com.mivevik.cleaner.junk.cache.JunkScanner;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderJunk;
import com.mivevik.cleaner.junk.manager.CleanerManager;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.clean.model.ResidualScanner;
import com.mivevik.cleaner.i.process.ProcessJunkScanner;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailItem;
import com.mivevik.cleaner.database2.CacheDatabase;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.util.CleanerPrefs;
import com.mivevik.cleaner.util.TapLogger;

import java.util.List;

/**
 * 扫描任务
 * <p/>
 * 启动扫描 {@link #start()}
 * 取消扫描 {@link #cancel()}
 * 以及一个接口 {@link com.mivevik.cleaner.scan.ScanTask.Listener}用来回调事件
 * <p/>
 */

public class ScanTask {

    /**
     * 当一个扫描器的状态发生变化的时候的回调
     */
    public interface Listener {
        /**
         * 接受事件
         */
        void onEvent(int what, int arg1, int arg2, Object obj);
    }

    /**
     * Set in start(); getSession() returns null before the first start().
     */
    private CleanerManager session = null;
    private Context context = null;
    private Listener listener = null;
    /**
     * Replaced on every start(), because a TaskRunner can only be started once.
     */
    private TaskRunner runner = null;
    private boolean cancelled = false;
    /**
     * The no-argument Handler uses the Looper of the thread that constructs ScanTask, so session
     * updates and listener calls run one at a time on that thread while scanners post from the
     * worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 24:
                    // Item messages carry the found object in obj, and each one is added to the
                    // session as it arrives.
                    session.addApk((ApkInfo) msg.obj);
                    break;
                case 32:
                    session.addResidual((ResidualJunk) msg.obj);
                    break;
                case 35:
                    // Once message 41 has set stopped, later app-cache items are not added to the
                    // session but still reach the listener below.
                    if (!stopped) {
                        session.addAppCache((AppJunkItem) msg.obj);
                    }
                    break;
                case 36:
                    //凡是收到扫描item后 直接加到session
                    TapLogger.logDebug("ScanTask" , "  --->SD缓存项");
                    // One message code carries several item types, so the runtime type of obj
                    // picks the session method.
                    if (msg.obj instanceof ThumbnailItem) {
                        session.addThumbnail((ThumbnailItem) msg.obj);//缩略图
                    } else if (msg.obj instanceof SdCacheGroup) {
                        session.addCacheGroup((SdCacheGroup) msg.obj);
                    } else if (msg.obj instanceof EmptyFolderJunk) {
                        session.setEmptyFolders((EmptyFolderJunk) msg.obj);//空文件夹
                    } else {
                        session.addCacheGroup((SdCacheGroup) msg.obj);
                    }
                    break;
                case 43:
                    session.addPackage((AppProcessItem) msg.obj);
                    break;

                case 33:
                    session.addAdFolder((AdItem) msg.obj);
                    break;

                //总体的开始任务
                case 17:
                    //CacheDatabase作为缓存工具
                    CacheDatabase.getInstance();
                    //代表从开始到结束的总的时间
                    totalElapsed = System.currentTimeMillis();
                    break;

                case 25:
                    //完成APK扫描
                    Log.i("ScanTask", "前台扫描   --->APK已完成");
                    // Case 25 comes from the APK scanner's own finish code or from the runner
                    // dropping the APK task; both lead to the same sort and finish check.
                    session.sortApkFiles();
                    if (session.isFinished()) {
                        // Every finish case repeats this check, so whichever finish makes the
                        // session report finished is the one that triggers 28.
                        handler.sendMessage(handler.obtainMessage(28, 0, 0));
                    }
                    break;

                case 31:
                    // 完成服务扫描
                    session.finishResidualScan();
                    if (session.isFinished()) {
                        handler.sendMessage(handler.obtainMessage(28, 0, 0));
                    }
                    break;

                case 26:
                    session.finishAdFolderScan();
                    if (session.isFinished()) {
                        handler.sendMessage(handler.obtainMessage(28, 0, 0));
                    }
                    break;

                case 41:
                    // 扫描停止
                    stopped = true;
                    // Runs the same finish steps as message 4, and in addition sets stopped.
                    session.finishAppCacheScan();
                    finishedCount++;
                    if (session.isFinished()) {
                        handler.sendMessage(handler.obtainMessage(28, 0, 0));
                    }
                    // finishedCount is raised by messages 41, 4 and 5, and reaching 2 posts 34.
                    // Example: the junk scan finishes (5), giving 1, then the app-cache scan
                    // finishes (4), giving 2, so 34 is posted; 34 has no case here and only
                    // reaches the listener.
                    if (finishedCount == 2) {
                        handler.sendMessage(handler.obtainMessage(34, 0, 0));
                    }
                    break;

                // Message 28 may arrive more than once, because every finish path can post it.
                case 28:
                    // 全部扫描结束
                    if (CacheDatabase.instance != null) {
                        // The instance field is checked first, so getInstance() is not called just
                        // to close a database that does not exist.
                        CacheDatabase.getInstance().close();
                    }
                    // totalElapsed holds the start time recorded in case 17; subtracting it from
                    // now gives the duration. Example: start at 10000 ms and end at 13500 ms gives
                    // 3500.
                    totalElapsed = System.currentTimeMillis() - totalElapsed;
                    break;


                case 4:
                    session.finishAppCacheScan();
                    finishedCount++;
                    if (session.isFinished()) {
                        handler.sendMessage(handler.obtainMessage(28, 0, 0));
                    }
                    if (finishedCount == 2) {
                        handler.sendMessage(handler.obtainMessage(34, 0, 0));
                    }
                    break;
                case 5:
                    // 完成垃圾扫描
                    session.finishJunkScan();

                    if (session.isFinished()) {
                        handler.sendMessage(handler.obtainMessage(28, 0, 0));
                    }
                    finishedCount++;
                    if (finishedCount == 2) {
                        handler.sendMessage(handler.obtainMessage(34, 0, 0));
                    }
                    break;

                case 42:

                    // The process scanner's finish code carries the whole list of process items,
                    // and that list replaces the session's list.
                    session.setPackages((List<AppProcessItem>) msg.obj);
                    if (session.isFinished()) {
                        handler.sendMessage(handler.obtainMessage(28, 0, 0));
                    }
                    break;

                case 50:
                    TapLogger.logDebug("ScanTask", " --->完成内存扫描");
                    // Message 50 is posted only from the runner callback in bindRunner, and this
                    // is the only case that calls finishPackageScan().
                    session.finishPackageScan();
                    if (session.isFinished()) {
                        handler.sendMessage(handler.obtainMessage(28, 0, 0));
                    }
                    break;
                default:
                    break;
            }

            // Runs for every message, including codes with no case above such as 34 and 52 to 56,
            // so the listener sees starts, items and finishes in the order they were handled.
            if (listener != null) {
                // 回调事件
                listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
            }

        }
    };


    private boolean stopped;
    private int finishedCount;
    private long totalElapsed;
    private long apkElapsed;
    // 服务垃圾扫描统计信息
    private long serviceElapsed;
    // SD卡缓存扫描统计信息
    private long sdElapsed;
    private long cacheElapsed;
    // 内存垃圾扫描统计信息
    private long processElapsed;
    private boolean externalStorageMounted = true;

    public ScanTask(Listener l) {
        // Storage state is read once, here; start() uses this snapshot to decide which scanners to
        // queue.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            externalStorageMounted = false;
        }
        listener = l;

        context = SecurityApplication.getInstance();

    }

    /**
     * Maps the cache scanner's codes 202 (start), 200 (item) and 201 (finish) to messages 52, 33
     * and 26. onScanUpdate is ignored, here and in every other binder.
     */
    private void bindCacheTask(CacheScanTask task) {
        task.setListener(new ScanListener() {
            @Override
            public void onScanUpdate(int what, int arg1, int arg2, Object obj) {
            }

            @Override
            public void onScanItem(int what, Object item) {
                switch (what) {
                    //开始
                    case 202:
                        // cacheElapsed holds the start timestamp until the finish code turns it
                        // into a duration. Example: start at 2000 ms and finish at 2600 ms gives
                        // 600.
                        cacheElapsed = System.currentTimeMillis();
                        handler.sendEmptyMessage(52);
                        break;
                    //单个扫描项
                    case 200:
                        // Items are posted instead of being added directly, so the session is only
                        // touched on the handler's thread.
                        handler.sendMessage(handler.obtainMessage(33, item));
                        break;
                    //完成
                    case 201:
                        cacheElapsed = System.currentTimeMillis() - cacheElapsed;
                        handler.sendEmptyMessage(26);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * 系统缓存扫描
     */
    private void bindAppCacheTask(AppCacheScanTask task) {
        // Codes 4, 10 and -1 map to handler messages 35 (an app's cache), 41 (stopped) and 4
        // (finished).
        task.setListener(new ScanListener() {
            @Override
            public void onScanUpdate(int what, int arg1, int arg2, Object obj) {
            }

            @Override
            public void onScanItem(int what, Object item) {
                switch (what) {
                    case 4:
                        handler.sendMessage(handler.obtainMessage(35, item));
                        break;
                    case 10:
                        handler.sendEmptyMessage(41);
                        break;
                    case -1:
                        handler.sendEmptyMessage(4);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * APK扫描
     */
    private void bindApkTask(ApkScanTask task) {
        // APK codes 5 (start), 4 (item) and -1 (finish) map to messages 53, 24 and 25. The same
        // raw codes mean other things for the app-cache scanner, which is why each scanner gets
        // its own listener.
        task.setListener(new ScanListener() {
            @Override
            public void onScanUpdate(int what, int arg1, int arg2, Object obj) {

            }

            @Override
            public void onScanItem(int what, Object item) {
                switch (what) {
                    //开始
                    case 5:
                        apkElapsed = System.currentTimeMillis();
                        handler.sendEmptyMessage(53);
                        break;

                    //单个APK项
                    case 4:
                        handler.sendMessage(handler.obtainMessage(24, item));
                        break;

                    //完成
                    case -1:
                        apkElapsed = System.currentTimeMillis() - apkElapsed;
                        handler.sendEmptyMessage(25);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * 内存扫描
     */
    private void bindProcessTask(ProcessJunkScanner task) {
        // Process codes 402, 401 and 400 map to messages 56, 43 and 42. The finish code's item is
        // passed on to case 42, which casts it to the list of process items.
        task.setListener(new ScanListener() {
            @Override
            public void onScanUpdate(int what, int arg1, int arg2, Object obj) {

            }

            @Override
            public void onScanItem(int what, Object item) {
                switch (what) {
                    case 402:
                        processElapsed = System.currentTimeMillis();
                        handler.sendEmptyMessage(56);
                        break;
                    case 401:
                        handler.sendMessage(handler.obtainMessage(43, item));
                        break;
                    case 400:
                        processElapsed = System.currentTimeMillis() - processElapsed;
                        handler.sendMessage(handler.obtainMessage(42, item));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 服务扫描
     */
    private void bindResidualScanner(ResidualScanner task) {
        // Residual codes 302 (start), 300 (item) and 301 (finish) map to messages 54, 32 and 31.
        task.setListener(new ScanListener() {
            @Override
            public void onScanUpdate(int what, int arg1, int arg2, Object obj) {

            }

            @Override
            public void onScanItem(int what, Object item) {
                switch (what) {
                    case 302:
                        serviceElapsed = System.currentTimeMillis();
                        handler.sendEmptyMessage(54);
                        break;
                    case 300:
                        handler.sendMessage(handler.obtainMessage(32, item));
                        break;
                    case 301:
                        serviceElapsed = System.currentTimeMillis() - serviceElapsed;
                        handler.sendEmptyMessage(31);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 垃圾扫描
     */
    private void bindJunkScanner(JunkScanner task) {
        // Junk codes 102 (start), 100 (item) and 101 (finish) map to messages 55, 36 and 5.
        // Thumbnails, cache groups and empty folders all travel as message 36.
        task.setListener(new ScanListener() {
            @Override
            public void onScanUpdate(int what, int arg1, int arg2, Object obj) {

            }


            @Override
            public void onScanItem(int what, Object item) {
                switch (what) {

                    case 102:
                        sdElapsed = System.currentTimeMillis();
                        handler.sendEmptyMessage(55);
                        break;
                    case 100:
                        handler.sendMessage(handler.obtainMessage(36, item));
                        break;
                    case 101:
                        sdElapsed = System.currentTimeMillis() - sdElapsed;
                        handler.sendEmptyMessage(5);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * TaskRunner calls onTaskDone only for tasks it drops after a cancel or a failure, never for
     * tasks that ran to the end. For each dropped task, the matching finish message is posted.
     * This gives the session its finish mark even though the scanner never reported completion,
     * and its handler posts 28 once the session has finished.
     */
    private void bindRunner(TaskRunner runner) {
        runner.setCallback(new TaskRunner.Callback() {
            @Override
            public void onStateChanged(int oldState, int newState) {
            }

            @Override
            public void onTaskDone(JunkFilter task) {
                if (task != null) {
                    // Each dropped task gets the same finish message its own binder posts, except
                    // the process task, which gets 50 instead of 42.
                    if (task instanceof ResidualScanner) {
                        handler.sendEmptyMessage(31);
                    } else if (task instanceof CacheScanTask) {
                        handler.sendEmptyMessage(26);
                    } else if (task instanceof ApkScanTask) {
                        handler.sendEmptyMessage(25);
                    } else if (task instanceof JunkScanner) {
                        handler.sendEmptyMessage(5);
                    } else if (task instanceof AppCacheScanTask) {
                        handler.sendEmptyMessage(4);
                    } else if (task instanceof ProcessJunkScanner) {

                        handler.sendEmptyMessage(50);
                    }
                }
            }
        });
    }

    /**
     * True once message 41 has been handled; nothing in this class sets it back to false.
     */
    public boolean isStopped() {
        return stopped;
    }

    public CleanerManager getSession() {
        return session;
    }

    /**
     * 取消扫描
     */
    public void cancel() {
        // Stops only the current runner. Tasks it drops are reported through onTaskDone, so they
        // still post their finish messages.
        cancelled = true;
        if (runner != null) {
            runner.stop();
        }
    }

    /**
     * 具体的扫描功能的实现
     */
    public void start() {
        CleanerPrefs.setIsScan(false);
        // 扫描之前首先都要关闭旧线程
        cancel();
        //创建管理类
        session = CleanerManager.getInstance();

        // 1.先创建一个空的可以执行扫描任务的集合
        runner = new TaskRunner();

        // The cancel() above stops the previous runner from starting further tasks before the
        // runner field is replaced.
        ProcessJunkScanner processScanner = new ProcessJunkScanner();
        AppCacheScanTask appCacheTask = new AppCacheScanTask();
        // 垃圾扫描
        JunkScanner junkScanner = new JunkScanner(1);
        // apk扫描
        ApkScanTask apkTask = new ApkScanTask();
        // 服务扫描
        ResidualScanner serviceScanner = new ResidualScanner(1);
        CacheScanTask cacheScanTask = new CacheScanTask();

        // 2.要将相应的事件绑定在具体的任务之上
        // 垃圾扫描
        bindJunkScanner(junkScanner);

        // APK扫描
        bindApkTask(apkTask);
        // 服务扫描
        bindResidualScanner(serviceScanner);
        // 内存扫描
        bindProcessTask(processScanner);
        // Listeners are attached before runner.start(), because start() is what begins executing
        // the scanners.
        bindCacheTask(cacheScanTask);
        bindAppCacheTask(appCacheTask);

        // The runner callback must be set before start(), because start() calls onStateChanged and
        // dropped tasks are only reported through this callback.
        bindRunner(runner);

        // 3.将任务推入任务队列
        runner.enqueue(appCacheTask);
        this.session.taskMask |= 1;
        // Tasks run one at a time on the runner's worker thread, in queue order: app caches, APK,
        // residual, cache, junk, then process. taskMask bits are only set here, never cleared, so
        // bits from an earlier start() on the same session remain. Bit 1 is set whether or not
        // storage is mounted.
        if (externalStorageMounted) {
            // Worked mask: with storage mounted the bits are 1|4|8|0x10|2|0x20 = 0x3F (63);
            // without storage only 1|0x20 = 0x21 (33) is added.
            runner.enqueue(apkTask);
            session.taskMask |= 4;
            runner.enqueue(serviceScanner);
            session.taskMask |= 8;
            runner.enqueue(cacheScanTask);
            session.taskMask |= 0x10;

            runner.enqueue(junkScanner);
            session.taskMask |= 2;
        }

        // 内存扫描不依赖外部存储
        runner.enqueue(processScanner);
        session.taskMask |= 0x20;

        // enqueue() refuses tasks once the runner has a worker thread, so every task must be
        // queued before this call.
        runner.start();

        // Posted after the runner starts; case 17 calls CacheDatabase.getInstance() and records
        // the start time used for totalElapsed.
        handler.sendEmptyMessage(17);
    }

}
