/*
 * Plain holder for a scan result's name, progress, size and count, with no logic beyond getters
 * and setters.
 */
package com.mivevik.cleaner.process;

public class ScanResultItem {
	private String name;
	private int progress;
	private long size;
	private int count;
	
	public String getName() {
		return name;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public void setSize(long size) {
		this.size = size;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public long getSize() {
		return size;
	}

	public int getProgress() {
		return progress;
	}
	
	public int getCount() {
		return count;
	}
}
