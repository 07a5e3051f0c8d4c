/*
 * Collects the results of several junk scans into public lists on a lazily created singleton. It
 * tracks unfinished scan steps through taskMask bits and hands selected items to cleaning code as
 * fresh queues. Each finish method, setPackages and sortApkFiles clears one bit, and isFinished
 * turns true once none remain. Selection changes go to JunkCheckedManager, either one object at a
 * time or as a batch message to its work handler. clearAll empties most lists and drops the
 * singleton, so the next getInstance builds a new one.
 */
package com.mivevik.cleaner.junk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.database.junk.JunkCheckedManager;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.ad.AdItem;
import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.junk.duplicate.DuplicateFinder;
import com.mivevik.cleaner.scan.app.AppJunkItem;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderJunk;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailItem;
import com.mivevik.cleaner.process.AppProcessItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Process-wide holder of scan results and selections. taskMask has one bit per pending step: 1
 * app caches, 2 junk, 4 APK sort, 8 residuals, 16 ad folders, 32 packages.
 */
public class CleanerManager {
	private boolean finished;
	private Context context;
	public List<AdItem> adFolders = new ArrayList<AdItem>();
	public List<ApkInfo> apkFiles = new ArrayList<ApkInfo>();

	private static CleanerManager instance;
	private Map<ApkInfo, Integer> fileCounts = new HashMap<ApkInfo, Integer>();
	public EmptyFolderJunk emptyFolders = new EmptyFolderJunk();
	public List<AppProcessItem> packages = new ArrayList<AppProcessItem>();
	public List<ResidualJunk> residuals = new ArrayList<ResidualJunk>();
	public List<SdCacheGroup> cacheGroups = new ArrayList<SdCacheGroup>();
	/**
	 * Nothing in this class sets it to true.
	 */
	private boolean forced = false;
	public List<AppJunkItem> appCaches = new ArrayList<AppJunkItem>();
	public ThumbnailItem summary = new ThumbnailItem();
	public List<ThumbnailItem> thumbnails = new ArrayList<ThumbnailItem>();
	/**
	 * It starts at 0, so callers must set the pending bits first. With 0, the first clearFlag
	 * already marks the manager finished.
	 */
	public int taskMask = 0;

	private CleanerManager() {
		context = SecurityApplication.getInstance();
	}

	public static CleanerManager getInstance() {
		if (instance == null) {
			instance = new CleanerManager();
		}
		return instance;
	}

	private void clearFlag(int flag) {
		// Example: with taskMask 5, clearing 1 leaves 4 and the manager is not finished. Clearing
		// 4 then leaves 0 and sets finished. finished is never reset afterwards.
		taskMask &= ~flag;

		if (taskMask == 0 || forced) {
			finished = true;
		}
	}

	public static boolean submitItem(Object object, boolean checked) {
		if (object == null) {
			return false;
		}

		return JunkCheckedManager
				.getInstance(SecurityApplication.getInstance()).postUpdate(
						object, checked);
	}

	public static boolean postItems(List<? extends Object> objects, int flags) {
		Handler handler = JunkCheckedManager
				.getInstance(SecurityApplication.getInstance()).getWorkHandler();
		Message message = handler.obtainMessage();
		// Message type 3 carries the list, and arg1 says what kind of items it holds;
		// applySelection uses 10 for app caches and 9 for thumbnails. The send result is ignored.
		message.what = 3;
		message.obj = objects;
		message.arg1 = flags;

		handler.sendMessage(message);

		return true;
	}

	public static long totalSize(List<? extends JunkItem> items) {
		long result = 0;

		for (JunkItem item : items) {
			result += item.getSize();
		}

		return result;
	}

	public static void submitPackages(List<AppProcessItem> packages) {
		if (packages != null) {
			SecurityApplication application = SecurityApplication.getInstance();
			for (AppProcessItem item : packages) {
				JunkCheckedManager.getInstance(application).postUpdate(item,
						true);
			}
		}
	}

	public void addAdFolder(AdItem entry) {
		if (entry != null) {
			// Both branches add, so every non-null entry is kept, and selection is filtered later
			// by getSelectedAdFolders.
			if (entry.isSelected()) {
				adFolders.add(entry);
			} else {
				adFolders.add(entry);
			}
		}
	}

	public void addApk(ApkInfo apkInfo) {
		if (apkInfo != null) {
			if (apkInfo.isSelected() || apkInfo.isMarked()) {
				apkFiles.add(apkInfo);
			} else {
				apkFiles.add(apkInfo);
			}
		}
	}

	public void setEmptyFolders(EmptyFolderJunk emptyFolders) {
		this.emptyFolders = emptyFolders;
	}

	public void addResidual(ResidualJunk residual) {
		if (residual != null) {
			if (residual.isSelected()) {
				residuals.add(residual);
			} else {
				residuals.add(residual);
			}
		}
	}

	public void addCacheGroup(SdCacheGroup group) {
		cacheGroups.add(group);
	}

	public void addAppCache(AppJunkItem item) {
		// Only items whose getSize exceeds 1024 are kept, so a size of exactly 1024 is dropped.
		if (item.getSize() > 1024) {
			appCaches.add(item);
		}
	}

	public void addThumbnail(ThumbnailItem item) {
		thumbnails.add(item);
	}

	public void addPackage(AppProcessItem item) {
		if (item != null) {
			if (!item.isSelected()) {

			}
		}
	}

	public void setPackages(List<AppProcessItem> packages) {
		this.packages = packages;
		clearFlag(32);
	}

	/**
	 * Applies one checked state to cache groups and their items, app caches, the empty-folder
	 * entry and thumbnails. Ad folders, APKs and residuals are untouched.
	 */
	public void applySelection(boolean checked) {
		for (SdCacheGroup group : cacheGroups) {
			group.setSelected(checked);
			group.applySelectionToItems(group);
		}
		List<AppJunkItem> items = appCaches;
		for (AppJunkItem item : items) {
			item.setSelected(checked);
		}
		postItems(items, 10);
		EmptyFolderJunk folder = emptyFolders;
		folder.setSelected(checked);
		submitItem(folder, folder.isSelected());
		for (ThumbnailItem item : thumbnails) {
			item.setSelected(checked);
		}
		postItems(thumbnails, 9);
	}

	public void clearAll() {
		// This works through the static field, so calling it again on an old reference after a
		// previous clearAll throws NullPointerException. packages and emptyFolders are not
		// cleared.
		instance.apkFiles.clear();
		instance.adFolders.clear();
		instance.residuals.clear();
		instance.cacheGroups.clear();
		instance.thumbnails.clear();
		instance.appCaches.clear();

		instance = null;
	}

	public Queue<ApkInfo> getSelectedApks() {
		Queue<ApkInfo> selection = null;

		// This returns null when the list is empty, but an empty queue when items exist and none
		// is selected, so callers must handle both. The other getSelected methods follow the same
		// rule.
		if (apkFiles.isEmpty()) {
			return selection;
		}
		selection = new LinkedList<ApkInfo>();
		for (ApkInfo entry : apkFiles) {
			if (entry.isSelected()) {
				selection.offer(entry);
			}
		}

		return selection;
	}

	public Queue<SdCacheGroup> getSelectedCacheGroups() {
		Queue<SdCacheGroup> selection = null;
		if (cacheGroups.isEmpty()) {
			return selection;
		}

		selection = new LinkedList<SdCacheGroup>();

		for (SdCacheGroup group : cacheGroups) {
			if (group.isSelected()) {
				selection.offer(group);
			}
		}

		return selection;
	}

	public Queue<AdItem> getSelectedAdFolders() {
		Queue<AdItem> selection = null;
		if (adFolders.isEmpty()) {
			return selection;
		}

		selection = new LinkedList<AdItem>();
		for (AdItem item : adFolders) {
			if (item.isSelected()) {
				selection.offer(item);
			}
		}

		return selection;
	}

	public Queue<ResidualJunk> getSelectedResiduals() {
		Queue<ResidualJunk> selection = null;

		if (residuals.isEmpty()) {
			return selection;
		}

		selection = new LinkedList<ResidualJunk>();
		for (ResidualJunk junk : residuals) {
			if (junk.isSelected()) {
				selection.offer(junk);
			}
		}

		return selection;
	}

	public Queue<ThumbnailItem> getSelectedThumbnails() {
		Queue<ThumbnailItem> selection = null;

		if (thumbnails.isEmpty()) {
			return selection;
		}
		selection = new LinkedList<ThumbnailItem>();
		for (ThumbnailItem item : thumbnails) {
			if (item.isSelected()) {
				selection.offer(item);
			}
		}

		return selection;
	}

	/**
	 * Every thumbnail of the scan, ticked or not.
	 */
	public Queue<ThumbnailItem> getThumbnailQueue() {
		return thumbnails.isEmpty() ? null : new LinkedList<ThumbnailItem>(thumbnails);
	}

	public Queue<String> getEmptyFolderPaths() {
		Queue<String> paths = null;

		// The paths are copied into a new queue, so a consumer that polls it, such as
		// PathDeleteTask, leaves emptyFolders unchanged.
		if (emptyFolders.getPaths().isEmpty()) {
			return paths;
		}
		paths = new LinkedList<String>();
		for (String path : emptyFolders.getPaths()) {
			paths.offer(path);
		}

		return paths;
	}

	public boolean isFinished() {
		return finished;
	}

	public void finishAppCacheScan() {
		clearFlag(1);
	}

	public void finishJunkScan() {
		clearFlag(2);
	}

	public void sortApkFiles() {
		new DuplicateFinder(apkFiles).execute();
		// The marks are set before sorting and do not affect the order. The property asks Java's
		// sorting for the legacy merge sort and applies process-wide.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

		try {
			Collections.sort(apkFiles, new ApkFileComparator());
		} catch (Exception e) {
			// A sorting exception is only printed, and bit 4 is cleared either way.
			e.printStackTrace();
		}

		clearFlag(4);
	}

	public void finishResidualScan() {
		clearFlag(8);
	}

	public void finishAdFolderScan() {
		clearFlag(16);
	}

	public void finishPackageScan() {
		clearFlag(32);
	}

	private class ApkFileComparator implements Comparator<ApkInfo> {
		@Override
		public int compare(ApkInfo lhs, ApkInfo rhs) {
			// This orders by path ascending. On equal paths the higher version code comes first,
			// then the larger file size. Example: same path with versions 5 and 3 returns -1, so
			// version 5 sorts first. If either side is null, it returns -1.
			int result = -1;
			if (lhs != null && rhs != null) {
				result = lhs.getPath().compareTo(rhs.getPath());
				if (result == 0) {
					int version1 = lhs.getVersionCode();
					int version2 = rhs.getVersionCode();
					if (version1 < version2) {
						result = 1;
					} else if (version1 > version2) {
						result = -1;
					} else {
						if (lhs.getFileSize() > rhs.getFileSize()) {
							result = -1;
						} else if (lhs.getFileSize() < rhs.getFileSize()) {
							result = 1;
						} else {
							result = 0;
						}
					}
				}
			}

			return result;
		}
	}
}
