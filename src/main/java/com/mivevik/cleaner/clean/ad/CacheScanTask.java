/*
 * Scans for ad folders. It first gathers the white-listed folder paths, then walks the rule rows
 * under a shared lock and builds the full path of each folder. Folders that are missing, hidden or
 * white-listed are skipped. Each remaining folder becomes an AdItem with its size and its stored
 * tick, and is reported to the listener until the task reports finished.
 */
package com.mivevik.cleaner.clean.ad;

import android.database.Cursor;
import android.os.Environment;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.database.junk.JunkCheckedManager;
import com.mivevik.cleaner.database2.CacheDatabase;
import com.mivevik.cleaner.scan.filter.HiddenFolderFilter;
import com.mivevik.cleaner.util.FileUtils;
import com.mivevik.cleaner.whitelist.WhiteListDb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the folders that ad SDKs leave on external storage, from the adv_folder table of the rule
 * database (path: folder relative to the storage root, starting with '/'; name: the SDK). Reports
 * 202 at the start, 200 with each AdItem, and 201 at the end, also after a failure.
 */
public class CacheScanTask extends JunkFilter.BaseJunkFilter {

	@Override
	public boolean execute(CleanTask task) {
		try {
			if (listener != null) {
				listener.onScanItem(202, null);
			}
			scanAdvFolders(task);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (listener != null) {
				listener.onScanItem(201, null);
			}
		}
		return false;
	}

	private void scanAdvFolders(CleanTask task) {
		// Folders the user put on the white list are not reported.
		List<String> ignored = new ArrayList<String>();
		// Stored ad entries carry the folder path as their title, so the titles can be compared
		// directly with the scanned paths below.
		WhiteListDb db = WhiteListDb.getInstance(SecurityApplication.getInstance());
		try {
			for (JunkItem item : db.getAllItems()) {
				if (item instanceof AdItem) {
					ignored.add(item.getTitle());
				}
			}
		} finally {
			db.close();
		}
		// The rule paths start with '/', so the root is stripped of its own trailing separator
		// first. Example: "/storage/emulated/0" + "/sdk_ads" gives "/storage/emulated/0/sdk_ads".
		String storageRoot = FileUtils.stripTrailingSeparator(Environment.getExternalStorageDirectory().toString());
		JunkCheckedManager checked = JunkCheckedManager.getInstance(SecurityApplication.getInstance());

		// String literals are interned, so any code that locks on the same literal waits for this
		// scan to finish.
		synchronized ("mLock") {
			CacheDatabase.getInstance();
			Cursor cursor = CacheDatabase.queryAdvFolders();
			if (cursor == null) {
				return;
			}
			try {
				do {
					// Cancellation is checked once per row, so a row already being measured is
					// still reported.
					if (task != null && task.isFinished()) {
						break;
					}
					File folder = new File(storageRoot + cursor.getString(cursor.getColumnIndex("path")));
					if (!folder.isDirectory() || HiddenFolderFilter.isHiddenFolder(folder)
							|| ignored.contains(folder.getPath())) {
						// In a do-while, continue still runs moveToNext, so a skipped row does not
						// end the loop.
						continue;
					}
					AdItem item = new AdItem();
					item.setTitle(folder.getPath());
					item.setPath(folder.getPath());
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					item.setSize(FileUtils.getFolderSize(folder));
					// The tick is looked up by path in JunkCheckedManager, with true passed in,
					// rather than always being set on.
					item.setSelected(checked.updateCheckedByPath(item.getPath(), true));
					if (listener != null) {
						listener.onScanItem(200, item);
					}
				} while (cursor.moveToNext());
			} finally {
				cursor.close();
			}
		}
	}
}
