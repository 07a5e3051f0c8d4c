/*
 * Cache-junk entry for one package, typed as system cache on creation and ordered by size with the
 * largest first.
 */
package com.mivevik.cleaner.scan.app;

import com.mivevik.cleaner.clean.JunkItem;

public class AppJunkItem extends JunkItem implements Comparable {
	private String packageName;

	public AppJunkItem() {
		super.setType(JunkItem.JunkType.JUNK_TYPE_SYSTEM_CACHE);
	}

	/**
	 * Returns -1 when this item is larger, so comparing 500 with 200 gives -1 and sorting puts the
	 * 500 entry first.
	 */
	public int compareSize(AppJunkItem another) {
		return (getSize() > another.getSize()) ? -1 : (getSize() == another.getSize() ? 0 : 1);
	}

	@Override
	public int compareTo(Object another) {
		return compareSize((AppJunkItem) another);
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
