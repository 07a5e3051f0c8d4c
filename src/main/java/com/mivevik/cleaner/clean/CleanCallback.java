package com.mivevik.cleaner.clean;

/**
 * Lifecycle hooks a clean run reports through: reset, cancel and abort.
 */
public interface CleanCallback {

	public void onReset();

	public void onCancel();

	public void onAbort();
}
