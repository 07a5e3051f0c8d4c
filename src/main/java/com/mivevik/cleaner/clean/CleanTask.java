package com.mivevik.cleaner.clean;

/**
 * A unit of cleaning work, accepted through JunkFilter.execute and run with a CleanCallback.
 */
public interface CleanTask {

	public void unregister(int id);

	public int register(CleanCallback callback);

	public boolean isFinished();
}
