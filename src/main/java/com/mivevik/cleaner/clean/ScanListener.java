package com.mivevik.cleaner.clean;

/**
 * Two channels: stage progress goes through onScanUpdate and single findings through onScanItem.
 */
public interface ScanListener {

	/**
	 * 阶段更新
	 * 
	 * @param type
	 * @param progress
	 * @param total
	 * @param obj
	 */
	public void onScanUpdate(int type, int progress, int total, Object obj);

	public void onScanItem(int type, Object obj);
}
