/*
 * Holds one expandable group of the ignore list: a title, the live list of its rows and an expand
 * flag that starts true. getChildCount gives zero for a group whose list was never set, so an
 * empty group does not fail.
 */
package com.mivevik.cleaner.model;

import com.mivevik.cleaner.clean.JunkItem;

import java.util.List;

/**
 * One group of the ignore-list screen: a title, its rows and whether it is expanded. The row list
 * is kept as given, so rows removed from getChildList() leave the group.
 */
public class IgnoreListGroupModel {
	private String title;

	private List<JunkItem> childList;

	// IgnoreListActivity expands every group when it fills the list.
	private boolean isExpand = true;

	public void setChildList(List<JunkItem> childList) {
		this.childList = childList;
	}

	public List<JunkItem> getChildList() {
		return childList;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * A null list counts as zero rows instead of throwing.
	 */
	public int getChildCount() {
		return childList == null ? 0 : childList.size();
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setIsExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
}
