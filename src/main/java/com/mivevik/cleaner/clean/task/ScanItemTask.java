/*
 * Deletes the cache path of every checked item in each queued cache group. It reports each item
 * with code 102 and each group with code 101, and always ends with a 100 completion update, even
 * if something throws.
 */
package com.mivevik.cleaner.clean.task;

import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.junk.cache.SdCacheGroup.SdCacheItem;
import com.mivevik.cleaner.util.FileUtils;

import java.util.Iterator;
import java.util.Queue;

public class ScanItemTask extends JunkFilter.BaseJunkFilter {
	private Queue<SdCacheGroup> groups;
	
	private void drainGroups() {
		if (groups != null) {
			SdCacheGroup group = groups.poll();
			while (group != null) {
				processGroup(group);
				group = groups.poll();
			}
		}
	}
	
	public void setGroups(Queue<SdCacheGroup> groups) {
		this.groups = groups;
	}
	
	public void processGroup(SdCacheGroup group) {
		Iterator<SdCacheItem> iter = group.getItems().iterator();
		while(iter.hasNext()) {
			SdCacheItem item = iter.next();
			
			if(!item.checked) {
				continue;
			}
			
			boolean deleted = processItem(item);
			// The first failed deletion ends this group: its remaining items are skipped, and the
			// group report carries null instead of the group. Later groups are still processed.
			if(!deleted) {
				if(listener != null) {
					listener.onScanUpdate(101, 0, 0, null);
				}
				
				return;
			}
		}
		// This is reached only when every checked item was deleted, including when none were
		// checked, so the group is reported as done.
		if(listener != null) {
			listener.onScanUpdate(101, 0, 0, group);
		}
	}
	
	public boolean processItem(SdCacheItem item) {
		boolean deleted = FileUtils.deleteRecursively(item.cachePath);
		if (deleted) {
			if (listener != null) {
				listener.onScanUpdate(102, 0, 0, item);
			}
		} else {
			if(listener != null) {
				listener.onScanUpdate(102, 0, 0, null);
			}
		}
		
		return deleted;
	}

	@Override
	public boolean execute(CleanTask task) {
		try {
			drainGroups();
		}finally {
			if(listener != null) {
				listener.onScanUpdate(100, 0, 0, null);
			}
		}
		
		return true;
	}
}
