package com.mivevik.cleaner.ops;

import android.content.Context;

import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.junk.cache.SdCacheGroup.SdCacheItem;
import com.mivevik.cleaner.process.AppProcessItem;

import java.util.List;

/**
 * Each operation adds entries to a white list rather than deleting
 * anything.
 */
public interface CleanOperation {

	/**
	 * Add the <code>item</code> to white list so that it is not scanned
	 * in the next scanning.
	 * 
	 * @param context
	 *            Context used to create or open the database.
	 **/
	public void ignoreItem(Context context, JunkItem item);

	/**
	 * Add the <code>file</code> to white list so that it is not scanned
	 * in the next scanning.
	 * 
	 * @param context
	 *            Context used to create or open the database.
	 **/
	public void ignoreProcess(Context context, AppProcessItem file);

	/**
	 * Ignore the item specified by <code>type</code>, <code>path</code>
	 * and <code>item</code>.
	 * 
	 * @param context
	 *            Context used to create or open the database.
	 **/
	public void ignoreCacheItem(Context context, String type, String path, SdCacheItem item);
	
	/**
	 * Ignores every child of a cache group in one database session. group must be an SdCacheGroup.
	 */
	public void ignoreCacheItems(Context context, List<SdCacheItem> items, JunkItem group);
}
