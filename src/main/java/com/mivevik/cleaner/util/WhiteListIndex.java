/*
 * Indexes installed apps from AppManager by a double hash of each package name, hashSuffixed and
 * then encodeKey. callers can test a hashed name with containsName or list the real names with
 * getNames. The index is built on the first query that finds it empty, and again whenever it is
 * empty. Once filled it is never refreshed, so apps installed later are missed.
 */
package com.mivevik.cleaner.util;

import com.mivevik.cleaner.database.app.AppEntry;
import com.mivevik.cleaner.database.app.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WhiteListIndex {

	private Map<String, String> nameIndex = new HashMap<String, String>();

	private synchronized void rebuildIndex() {
		List<AppEntry> list = AppManager.getInstance().getApps();
		// A null app list leaves the current index untouched, because clearing happens only after
		// this check.
		if(list!=null) {
			final int size = list.size();
			nameIndex.clear();
			
			for (int i = 0; i < size; i++) {
				AppEntry appEntry = list.get(i);
				final String pkgName = appEntry.getPkgName();
				nameIndex.put(HashUtils.encodeKey(HashUtils.hashSuffixed(pkgName)), pkgName);
			}
		}
	}

	/**
	 * Returns a new list on every call, in HashMap order rather than install or name order.
	 */
	public synchronized List<String> getNames() {
		if (nameIndex.size() == 0)
			rebuildIndex();

		List<String> namesList = new ArrayList<String>();
		Iterator<String> i = nameIndex.keySet().iterator();
		while (i.hasNext()) {
			namesList.add(nameIndex.get(i.next()));
		}
		return namesList;
	}

	/**
	 * Expects the already-hashed key; a plain package name will not match.
	 */
	public synchronized boolean containsName(String value) {
		if (nameIndex.size() == 0)
			rebuildIndex();

		return nameIndex.containsKey(value);
	}
}
