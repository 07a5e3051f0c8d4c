/*
 * Kills every selected app process in the target list and records each one's package name and size
 * for the running-app cache, then sends a completion update to the listener. setTargets must be
 * called before execute, or nothing happens.
 */
package com.mivevik.cleaner.clean.task;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.process.ProcessKiller;
import com.mivevik.cleaner.process.RunningAppScanner;
import com.mivevik.cleaner.process.ScanResultItem;

import java.util.HashMap;
import java.util.List;

public class CacheCleanTask extends JunkFilter.BaseJunkFilter {
	private List<AppProcessItem> targets;
	
	private void cleanCaches() {
		if (targets != null) {
			HashMap<String, ScanResultItem> mapItems = new HashMap<String, ScanResultItem>();
			// The map is keyed by package name and the loop runs from the end, so if a package
			// appears twice, the entry nearer the start of the list is the one kept.
			for (int i = targets.size() - 1; i >= 0; i--) {
				AppProcessItem item = targets.get(i);
				if (item != null && item.isSelected()) {
					ProcessKiller.killProcesses(SecurityApplication.getInstance(), item);
					ScanResultItem result = new ScanResultItem();
					result.setName(item.getPackageName());
					result.setSize(item.getSize());
					mapItems.put(item.getPackageName(), result);
				}
			}

			RunningAppScanner.updateCache(mapItems);
		}
	}
	
	public void setTargets(List<AppProcessItem> targets) {
		this.targets = targets;
	}
	
	@Override
	public boolean execute(CleanTask task) {
		try {
			cleanCaches();
		} finally {
			if (listener != null) {
				listener.onScanUpdate(100, 0, 0, null);
			}
		}
		
		return false;
	}
	

}
