/*
 * Records which junk-scan items the user has checked, keyed by a numeric id or a file path, and
 * answers later questions about those saved states. buildAndSave and saveRecord replace any
 * existing row by using the inherited query, delete and insert methods. postUpdate queues a
 * per-item save for a dedicated HandlerThread, where WorkHandler hands it to applyItemState, which
 * maps each item type to an id or path. Process items take another route and update the memory
 * white list instead. The thread starts in the constructor, and stopWorkThread quits its looper.
 */
package com.mivevik.cleaner.database.junk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.JunkStats;
import com.mivevik.cleaner.clean.ad.AdItem;
import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.scan.app.AppJunkItem;
import com.mivevik.cleaner.junk.cache.SdCacheGroup.SdCacheItem;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderJunk;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailItem;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.whitelist.MemoryWhiteListDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JunkCheckedManager extends JunkCheckedDao {

	/**
	 * getInstance creates one shared instance, but each constructed instance starts its own work
	 * thread.
	 */
	public static JunkCheckedManager instance = null;
	/**
	 * Set by startWorkThread in the constructor, and postUpdate relies on it being non-null.
	 */
	private WorkHandler workHandler;

	public static synchronized JunkCheckedManager getInstance(Context context) {
		if (instance == null) {
			instance = new JunkCheckedManager(context);
		}
		return instance;
	}

	public JunkCheckedManager(Context context) {
		startWorkThread();
	}

	/**
	 * Carries one item and its new checked state from postUpdate to the work thread.
	 */
	private static class WorkMessage {
		boolean checked;
		Object item;
		public WorkMessage(Object item, boolean checked) {
			this.checked = checked;
			this.item = item;
		}
	}
	
	/**
	 * Looks up positive ids and the three reserved group ids.
	 */
	public JunkStats queryById(int descId) {
		// Example: 5 and -2048 are looked up, while 0, -1 and -5 return null without touching the
		// database.
		if (descId <= 0 
			&& descId != -1024
			&& descId != -2048
			&& descId != -4096) {
			return null;
		}
		return queryItem(descId, null);
	}

	public JunkStats queryByPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// The -1 is ignored, because a non-empty path makes queryItem match on filepath.
		return queryItem(-1, path);
	}

	/**
	 * A selected process is removed from the memory white list, which the running-app scan skips.
	 * An unselected one is added to it.
	 */
	private void saveSetting(AppProcessItem item) {
		MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(SecurityApplication.getInstance());
		if (item.isSelected()) {
			db.deleteItem(item);
		} else {
			db.addItem(item);
		}
		db.close();
	}
	
	/**
	 * total carries the checked flag as 1 or 0. With no label, the id goes into count and the row
	 * is matched by id. With a label, count is not set and the row is matched by path.
	 */
	private boolean buildAndSave(int total, int count, String label, int type) {
		JunkStats stat = new JunkStats(type);
		stat.setTotal(total);
		if (TextUtils.isEmpty(label)) {
			stat.setCount(count);
		} else {
			stat.setLabel(label);
		}
		return saveRecord(stat);
	}
	
	private boolean isChecked(JunkStats stat, boolean checked) {
		// A stored row overrides the caller's default: total 1 means checked and any other value
		// means unchecked. With no row, the passed value is returned unchanged. Example: a stored
		// total of 0 with checked true gives false.
		checked = stat == null ? checked : 1 == stat.getTotal() ?  true : false;
		return checked;
	}

	/**
	 * Any existing row is deleted before insertItem is asked to store the new state. If that
	 * delete does not remove exactly one row, nothing is stored and false is returned.
	 */
	private boolean saveRecord(JunkStats stats) {
		if (stats == null)
			return false;

		// The lookup uses the same id-or-path choice that deleteItem and insertItem use, so all
		// three address the same row.
		JunkStats stat = queryItem(stats.getCount(), stats.getLabel());
		if (stat == null) {
			return insertItem(stats);
		} else if (deleteItem(stats.getCount(), stats.getLabel())) {
			return insertItem(stats);
		}
		return false;
	}

	public boolean saveCheckedById(int id, boolean checked) {
		int total = checked?1:0;
		// Passes type 1, and buildAndSave turns checked into total 1 or 0.
		return buildAndSave(total, id, null, 1);
	}

	public boolean saveCheckedByPath(String path, boolean checked) {
		int total = checked?1:0;
		// Passes type 2 and id 0, so the path alone selects the row.
		return buildAndSave(total, 0, path, 2);
	}
	
	public void stopWorkThread( ) {
		if (workHandler != null) {
			// Pending messages are dropped before the looper quits, so queued saves that have not
			// run yet are lost.
			workHandler.removeCallbacksAndMessages(null);
			workHandler.getLooper().quit();
		}
	}

	private void startWorkThread( ) {
		HandlerThread workThread = new HandlerThread("workThread");
		workThread.start();
		workHandler = new WorkHandler(workThread.getLooper());
	}
	
	public void checkItems(Object object, int group) {
		List<JunkItem> list = (List<JunkItem>)object;
		// The caller's list is copied into a new list of the same size before iterating, so later
		// changes to the original do not affect the loop.
		list = new ArrayList<JunkItem>(Arrays.asList(new JunkItem[list.size()]));
		Collections.copy(list, (List<JunkItem>)object);

		// This locks the manager itself, not the DAO lock, and each save inside still takes that
		// lock once per call.
		synchronized (this)
		{
			for (JunkItem junkItem : list) {
				// Each item's own selected flag decides the state that is saved.
				applyItemState(junkItem, junkItem.isSelected());	
			}
		}
	} 

	public boolean postUpdate(Object item, boolean checked) {
		WorkMessage message = new WorkMessage(item, checked);
		// The work thread must still be running, because after stopWorkThread the message is no
		// longer handled.
		Message msg = workHandler.obtainMessage();
		msg.obj = message;
		msg.what = MESSAGE_WHITELIST_ITEM;
		workHandler.sendMessage(msg);
		return false;
	}
	
	public boolean updateCheckedById(int id, boolean checked) {
		JunkStats stats = queryById(id);
		// Returns the stored state when a row exists, and the passed default otherwise.
		return isChecked(stats, checked);
	}

	public boolean updateCheckedByPath(String path, boolean checked) {
		JunkStats stats = queryByPath(path);
		return isChecked(stats, checked);
	}
	
	/**
	 * These are the message codes WorkHandler dispatches on, and postUpdate sends only
	 * MESSAGE_WHITELIST_ITEM.
	 */
	private static final int MESSAGE_WHITELIST_ALL  = 3;
	private static final int MESSAGE_WHITELIST_ITEM  = 12;
	private static final int MESSAGE_SHUTDOWN = 5;
	public class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_WHITELIST_ALL: {
				// msg.obj must be a List of JunkItem, because checkItems casts it to one.
				checkItems(msg.obj, msg.arg1);
				break;
			}
			case MESSAGE_WHITELIST_ITEM: {
				if (msg.obj != null) {
				    WorkMessage itemMessage = (WorkMessage)msg.obj;
					applyItemState(itemMessage.item, itemMessage.checked);
				}
				break;
			}
			case MESSAGE_SHUTDOWN: {
				// Quits this handler's own looper once the current message returns.
				stopWorkThread();
                break;
            }
			default:
				break;
			}
		}
	}

	private boolean applyItemState(Object item, boolean checked) {
		boolean success = false;
		// Examples: a ResidualJunk is keyed by its count, and AppJunkItem and EmptyFolderJunk
		// share the reserved ids -1024 and -2048 for their whole group. ApkInfo and ThumbnailItem
		// are keyed by their title.
		if (item instanceof SdCacheItem) {
		    success = saveCheckedById(((SdCacheItem) item).descId, checked);
	    } else if (item instanceof ResidualJunk) {
	    	success = saveCheckedById(((ResidualJunk)item).getCount(), checked);
	    } else if (item instanceof ApkInfo) {
	    	success = saveCheckedByPath(((ApkInfo)item).getTitle(), checked);
	    } else if (item instanceof AdItem) {
	    	success = saveCheckedByPath(((AdItem)item).getPath(), checked);
	    } else if (item instanceof AppJunkItem) {
	    	success = saveCheckedById(-1024, checked);
	    } else if (item instanceof EmptyFolderJunk) {
	    	success = saveCheckedById(-2048, checked);
	    } else if (item instanceof ThumbnailItem) {
	    	success = saveCheckedByPath(((ThumbnailItem) item).getTitle(), checked);
	    } else if (item instanceof AppProcessItem) {
			// The checked argument is not used here. saveSetting reads the item's own selection,
			// and the result stays false.
			saveSetting((AppProcessItem) item);
		}
		return success;
	}

	/**
	 * Lets callers send messages to the work thread directly, including the bulk and shutdown
	 * codes that no method here sends.
	 */
	public WorkHandler getWorkHandler() {
		return workHandler;
	}
}
