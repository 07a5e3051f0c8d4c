package com.mivevik.cleaner.clean;

/**
 * Lifecycle hooks a clean run reports through: start, complete and cancel.
 */
public interface CleanCallback {

	public void onStart();

	public void onComplete();

	public void onCancel();
}
