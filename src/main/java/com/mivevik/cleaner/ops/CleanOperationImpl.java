/*
 * Carries out each ignore request by writing the item to a white-list store: junk and cache
 * entries go to WhiteListDb, and processes go to MemoryWhiteListDb. Each method that writes gets
 * the store, writes to it and closes it within the same call.
 */
package com.mivevik.cleaner.ops;

import android.content.Context;

import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.junk.cache.SdCacheGroup.SdCacheItem;
import com.mivevik.cleaner.whitelist.MemoryWhiteListDb;
import com.mivevik.cleaner.whitelist.WhiteListDb;
import com.mivevik.cleaner.process.AppProcessItem;

import java.util.List;

public class CleanOperationImpl implements CleanOperation {

	@Override
	public void ignoreItem(Context context, JunkItem item) {
		WhiteListDb whiteListDb = WhiteListDb.getInstance(context);
		whiteListDb.insertItem(item);
		whiteListDb.close();
	}

	@Override
	public void ignoreProcess(Context context, AppProcessItem file) {
		// A null process returns without opening the store.
		if (file != null) {
			MemoryWhiteListDb memoryWhiteListDb = MemoryWhiteListDb
					.getInstance(context);
			memoryWhiteListDb.addItem(file);
			memoryWhiteListDb.close();
		}
	}

	@Override
	public void ignoreCacheItem(Context context, String type, String path, SdCacheItem item) {
		WhiteListDb whiteListDb = WhiteListDb.getInstance(context);
		whiteListDb.insertCacheItem(type, path, item);
		whiteListDb.close();
	}
	
	/**
	 * Null or empty lists return before the database is touched. group must be an SdCacheGroup,
	 * because its package name and path key each inserted child.
	 */
	@Override
	public void ignoreCacheItems(Context context, List<SdCacheItem> items, JunkItem group) {
		if (items == null || items.size() == 0) {
			return;
		}
		WhiteListDb whiteListDb = WhiteListDb.getInstance(context);
		for (SdCacheItem item : items) {
			whiteListDb.insertCacheItem(((SdCacheGroup) group).getPackageName(), ((SdCacheGroup) group).getPath(), item);
		}
		whiteListDb.close();
	}

}
