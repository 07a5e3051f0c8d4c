/*
 * Starts a clean. start reads the selected items from CleanerManager into one task per kind and
 * gives each task the same forwarder. All of them are queued on a new TaskRunner, with a last step
 * that marks the status done, and the status is set to cleaning before the runner starts. The
 * forwarder turns each onScanUpdate into a Message on the main-thread handler, and the handler
 * passes it to the listener's onEvent. Item reports are dropped.
 */
package com.mivevik.cleaner.clean.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.clean.ScanListener;
import com.mivevik.cleaner.clean.ad.AdItem;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.junk.manager.CleanerManager;
import com.mivevik.cleaner.scan.ScanTask;
import com.mivevik.cleaner.scan.TaskRunner;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailItem;

/**
 * Deletes what is selected in the scan results, on the task runner's thread: kills the ticked
 * running apps, frees the system caches, then deletes the app caches, APK files, residual files,
 * ad folders, thumbnails and empty folders. The tasks' updates reach the listener on the main
 * thread. Status: 10 idle, 12 cleaning, 11 cleaned.
 */
public class CleanTask {

	/**
	 * Static, so the status is shared by every instance and stays set after the task object is
	 * gone.
	 */
	private static int status = 10;

	private ScanTask.Listener listener;

	/**
	 * The Handler is bound to the main looper, so listener calls run on the UI thread whichever
	 * thread sends the message. With a null listener, events are dropped.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (listener != null) {
				listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
			}
		}
	};

	private ScanListener forwarder = new ScanListener() {
		@Override
		public void onScanUpdate(int type, int progress, int total, Object obj) {
			// The message fields carry the update: what is the type, arg1 the progress, arg2 the
			// total, and obj the payload.
			handler.sendMessage(handler.obtainMessage(type, progress, total, obj));
		}

		// Per-item reports from the clean tasks are not passed on to the listener.
		@Override
		public void onScanItem(int type, Object obj) {
		}
	};

	public CleanTask(ScanTask.Listener listener) {
		this.listener = listener;
	}

	public static int getStatus() {
		return status;
	}

	public static void setStatus(int value) {
		status = value;
	}

	public void start() {
		CleanerManager session = CleanerManager.getInstance();
		TaskRunner runner = new TaskRunner();

		// Each task receives its own slice of the CleanerManager session before anything is
		// queued.
		CacheCleanTask processTask = new CacheCleanTask();
		processTask.setTargets(session.packages);
		SystemCacheTask systemCacheTask = new SystemCacheTask();
		systemCacheTask.setItems(session.appCaches);
		ScanItemTask cacheTask = new ScanItemTask();
		cacheTask.setGroups(session.getSelectedCacheGroups());
		QueueTask<ApkInfo> apkTask = new QueueTask<ApkInfo>();
		apkTask.setQueue(session.getSelectedApks());
		QueueTask<ResidualJunk> residualTask = new QueueTask<ResidualJunk>();
		residualTask.setQueue(session.getSelectedResiduals());
		QueueTask<AdItem> adTask = new QueueTask<AdItem>();
		adTask.setQueue(session.getSelectedAdFolders());
		QueueTask<ThumbnailItem> thumbnailTask = new QueueTask<ThumbnailItem>();
		thumbnailTask.setQueue(session.getSelectedThumbnails());
		// Deletes the empty folders only while their row is ticked.
		PathDeleteTask folderTask = new PathDeleteTask();
		folderTask.setPendingPaths(session.getEmptyFolderPaths());
		folderTask.setSelection(session.emptyFolders);

		// The tasks are queued in the order of this array.
		JunkFilter.BaseJunkFilter[] tasks = {processTask, systemCacheTask, cacheTask, apkTask,
				residualTask, adTask, thumbnailTask, folderTask};
		for (JunkFilter.BaseJunkFilter task : tasks) {
			task.setListener(forwarder);
			runner.enqueue(task);
		}
		// Runs after the last task.
		runner.enqueue(new JunkFilter() {
			@Override
			public boolean execute(com.mivevik.cleaner.clean.CleanTask task) {
				// The parameter is written in full because this class is also named CleanTask.
				// Setting 11 here means the status changes on the runner's thread, after the tasks
				// queued before it.
				status = 11;
				return true;
			}
		});
		// Set before the runner starts, so getStatus already reports cleaning when start returns.
		status = 12;
		runner.start();
	}
}
