/*
 * Keeps a running total of cleaned bytes in CleanedSizeStore, through one shared instance. The two
 * record methods differ only in which Context they use to look up the store. getCacheSize reads
 * the total back through the application instance.
 */
package com.mivevik.cleaner.clean;

import android.content.Context;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.util.CleanedSizeStore;

public class JunkCacheManager {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static JunkCacheManager instance = new JunkCacheManager();

	private JunkCacheManager() {

	}

	public void recordCleanedSize(long size) {
		// Zero and negative sizes are dropped, so these methods can only add to the stored total.
		if (size > 0) {
			CleanedSizeStore store = CleanedSizeStore
					.getInstance(SecurityApplication.getInstance());
			store.addCleanedSize(size);
		}
	}

	/**
	 * Same as recordCleanedSize, but looks up the store through the caller's context instead of
	 * the application instance.
	 */
	public void recordCleanedSizeIn(long size, Context context) {
		if (size > 0) {
			CleanedSizeStore store = CleanedSizeStore.getInstance(context);
			store.addCleanedSize(size);
		}
	}

	/**
	 * 累计清理垃圾大小
	 */
	public long getCacheSize() {
		CleanedSizeStore store = CleanedSizeStore
				.getInstance(SecurityApplication.getInstance());
		return store.getTotalCleanedSize();
	}

	public static JunkCacheManager getInstance() {
		return instance;
	}
}
