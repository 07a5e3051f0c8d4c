/*
 * Plain pair of byte counts for a volume; the fields are public and set without checks.
 */
package com.mivevik.cleaner.model;

/**
 * Storage figures in bytes, filled by StorageUtils.
 */
public class SDCardInfo {
	public long total;

	public long free;
}
