/*
 * Scans the first existing thumbnail directory under the public DCIM folder for .jpg files and
 * turns each into a ThumbnailItem. execute runs the scan only when external storage is mounted and
 * sends code 21 otherwise. Each item is reported with code 20, and the scan always ends with code
 * -1 carrying the total size. Found items stay in a list held by the instance.
 */
package com.mivevik.cleaner.scan.thumbnail;

import android.content.Context;
import android.os.Environment;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.database.junk.JunkCheckedManager;
import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.util.FileUtils;
import com.mivevik.cleaner.util.TapLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

public class ThumbnailScanner extends JunkFilter.BaseJunkFilter {
	public static final String dcimPath =
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

	private static final String[] THUMBNAIL_DIRS = new String[]{
			"/.thumbnails",
	};
	private Context context;

	private int flags = 1;
	private CleanTask cancelChecker;

	/**
	 * Sums FileUtils.getFolderSize over each item's title, which holds the file's absolute path.
	 */
	public static long totalSize(ArrayList<ThumbnailItem> lists) {
		long totalSize = 0L;

		Iterator<ThumbnailItem> it = lists.iterator();
		while (it.hasNext()) {
			ThumbnailItem item = it.next();
			totalSize += FileUtils.getFolderSize(new File(item.getTitle()));
		}

		return totalSize;
	}

	private ArrayList<ThumbnailItem> thumbnails = new ArrayList<ThumbnailItem>();

	private void scanFolder(File path) {
		JunkCheckedManager cm = null;
		boolean checkMode = (flags & 0x10) == 0;
		if (checkMode) {
			cm = JunkCheckedManager.getInstance(SecurityApplication.getInstance());
		}

		// Only direct children are listed, and the suffix match is case-sensitive, so a name
		// ending in .JPG is skipped.
		File[] subfiles = path.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".jpg");
			}
		});
		if (subfiles != null && subfiles.length > 0) {
			int i = 0;
			while (i < subfiles.length) {
				//scan cancelled, stop here immediately
				if (cancelChecker != null && cancelChecker.isFinished()) {
					TapLogger.logInfo("Stop", "Thumbnail 缩略图扫描停止！");
					break;
				}

				File subfile = subfiles[i];
				if (subfile.isFile()) {
					ThumbnailItem item = new ThumbnailItem();
					item.setTitle(subfile.getAbsolutePath());
					item.setSize(subfile.length());
					if (cm != null) {
						item.setSelected(cm.updateCheckedByPath(item.getTitle(), true));
					}
					thumbnails.add(item);
					if (listener != null) {
						listener.onScanItem(20, item);
					}
				}
				
				i++;
			}
		}
	}
	
	private void scanStorage() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
		    context = SecurityApplication.getInstance();
		    scanThumbnailDirs();
		}
		else {
	    	if (listener != null) {
	    		listener.onScanItem(21, null);
	    	}
		}
	}
	
	public void scanThumbnailDirs() {
		// The break stops after the first directory that exists, so later entries only serve as
		// fallbacks.
		for (String dir : THUMBNAIL_DIRS) {
			File  path = new File(dcimPath + dir);
			if (path.exists() && path.isDirectory()) {
				scanFolder(path);
				break;
			}
		}
	}

	@Override
	public boolean execute(CleanTask task) {
		this.cancelChecker = task;
		
		try {
			scanStorage();
		}
		finally {
			if (listener != null) {
				// Reached even if the scan throws, so the listener always gets its final code with
				// the size of whatever was collected.
				listener.onScanItem(-1, totalSize(thumbnails));
			}
		}
		
		return false;
	}
}
