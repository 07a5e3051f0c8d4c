/*
 * Deletes the file or folder named by each queued junk item's title, reports each result, then
 * sends a completion update and returns true. With a null task every queued item is deleted. With
 * a task only selected items are, and errors there are caught.
 */
package com.mivevik.cleaner.clean.task;

import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.util.FileUtils;

import java.util.Queue;

public class QueueTask<T extends JunkItem>
		extends JunkFilter.BaseJunkFilter {
	private Queue<T> queue;

	private void drainQueue() {
		if (queue == null) {
			return;
		}

		T junk = queue.poll();
		while (junk != null) {
			processItem(junk);
			junk = queue.poll();
		}
	}

	private void drainValid() {
		if (queue != null) {
			T item = queue.poll();
			while (item != null) {
				if (item.isSelected()) {
					processItem(item);
				}
				item = queue.poll();
			}
		}
	}

	public void setQueue(Queue<T> queue) {
		this.queue = queue;
	}

	@Override
	public boolean execute(CleanTask task) {
		if (task == null) {
			// This branch has no catch, so an exception from deletion propagates to the caller.
			drainQueue();
		} else {
			try {
				drainValid();
			} catch (Throwable e) {
				if(listener != null) {
					listener.onScanUpdate(200, 0, 0, null);
				}
			}
		}

		if (listener != null) {
			listener.onScanUpdate(200, 0, 0, null);
		}
		return true;
	}

	public boolean processItem(JunkItem junk) {
		boolean deleted = FileUtils.deleteRecursively(junk.getTitle());
		// Success passes the item to the listener and failure passes null, so a listener can tell
		// the outcomes apart only by the last argument.
		if (deleted) {
			if (listener != null) {
				listener.onScanUpdate(201, 0, 0, junk);
			}
		} else {
			if (listener != null) {
				listener.onScanUpdate(201, 0, 0, null);
			}
		}

		return deleted;
	}

}
