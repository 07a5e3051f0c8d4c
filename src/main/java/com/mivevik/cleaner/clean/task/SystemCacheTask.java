/*
 * Clears app caches as one step of a clean run. setItems must be called first: with no list, or
 * with nothing ticked, execute skips the reflective call. Either way, the listener hears event 100
 * afterwards and the method returns true.
 */
package com.mivevik.cleaner.clean.task;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.scan.app.AppJunkItem;

import java.util.List;

/**
 * Frees the app caches through PackageManager's hidden freeStorageAndNotify when at least one
 * system-cache item is ticked. Completion goes out as event 100.
 */
public class SystemCacheTask extends JunkFilter.BaseJunkFilter {
	/**
	 * Stays null until setItems, and then anySelected reports false.
	 */
	private List<AppJunkItem> items;

	public void setItems(List<AppJunkItem> items) {
		this.items = items;
	}

	private boolean anySelected() {
		if (items != null) {
			for (AppJunkItem item : items) {
				if (item.isSelected()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean execute(CleanTask task) {
		try {
			// Long.MAX_VALUE asks for as much space as can be freed. With a null observer nothing
			// reports when freeing ends, so event 100 goes out once invoke returns.
			if (anySelected()) {
				PackageManager.class.getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class)
						.invoke(SecurityApplication.getInstance().getPackageManager(), Long.MAX_VALUE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, on a thrown exception and when nothing is ticked, so the caller
			// always gets event 100.
			if (listener != null) {
				listener.onScanUpdate(100, 0, 0, null);
			}
		}
		return true;
	}
}
