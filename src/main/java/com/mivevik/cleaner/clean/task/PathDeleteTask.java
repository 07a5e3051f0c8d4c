/*
 * Deletes queued file paths one at a time, reporting each success or failure to the listener, then
 * sends a completion update. When bit 1 of flags is set, the queue is drained only if an
 * empty-folder selection exists and is selected. Otherwise it is drained unconditionally. execute
 * returns that bit.
 */
package com.mivevik.cleaner.clean.task;

import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderJunk;
import com.mivevik.cleaner.util.FileUtils;

import java.util.Queue;

public class PathDeleteTask extends JunkFilter.BaseJunkFilter {
	private Queue<String> pendingPaths;
	
	/**
	 * -1 has every bit set, so by default bit 1 is on and deletion waits for a selected folder.
	 */
	private int flags = -1;
	private EmptyFolderJunk selection;
	
	private void drainPaths() {
		if(pendingPaths == null) {
			return;
		}
		
		String junk = pendingPaths.poll();
		while(junk != null) {
			deletePath(junk);
			junk = pendingPaths.poll();
		}
	}
	
	public int getFlags() {
		return flags;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setSelection(EmptyFolderJunk selection) {
		this.selection = selection;
	}
	
	public void deletePath(String path) {
		boolean deleted = FileUtils.deleteRecursively(path);
		if(deleted) {
			// Code 201 is the per-path report, and its third argument is 0 for a deleted path and
			// 1 for a failed one.
			listener.onScanUpdate(201, 0, 0, path);
		} else {
			listener.onScanUpdate(201, 0, 1, path);
		}
	
	}
	
	public void setPendingPaths(Queue<String> paths) {
		this.pendingPaths = paths;
	}

	@Override
	public boolean execute(CleanTask task) {
		boolean delete = true;
		try {
			delete = (flags & 1) != 0;
			if(!delete) {
				drainPaths();
			} else {
				if(selection == null || selection.isSelected() == false) {
					
				} else {
					drainPaths();
				}
			}
			listener.onScanUpdate(200, 0, 0, null);
		} catch(Throwable e) {
			listener.onScanUpdate(200, 0, 0, null);
		}
		
		return delete;
	}
	
}
