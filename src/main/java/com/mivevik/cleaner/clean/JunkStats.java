/*
 * Serializable holder for one scan display entry. Its kind is fixed at construction; count, total
 * and label are set afterwards through accessors.
 */
package com.mivevik.cleaner.clean;

import java.io.Serializable;

/**
 * 通用扫描显示Item
 */
public class JunkStats implements Serializable {

	private int kind;
	private int count;
	private int total;
	private String label;

	public JunkStats(int kind) {
		this.kind = kind;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

}
