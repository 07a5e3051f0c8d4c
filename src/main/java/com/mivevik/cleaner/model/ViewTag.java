/*
 * Plain pair of positions that is set on each row; the fields are public and unchecked.
 */
package com.mivevik.cleaner.model;

/**
 * Row tag of the junk list: the group and child the row shows. childPosition -1 marks a group row.
 */
public class ViewTag {
	public int groupPosition;
	public int childPosition;
}
