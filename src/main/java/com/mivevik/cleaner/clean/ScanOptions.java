/*
 * Carries the cancel flag and a numbered set of callbacks between scan tasks and whoever cancels
 * them. The flag is volatile, so a scanner thread polling isFinished sees cancel or abort without
 * locking. The callback map is guarded by this object, and broadcasts run over a copy taken under
 * that lock.
 */
package com.mivevik.cleaner.clean;

import java.util.HashMap;
import java.util.Map;

/**
 * The cancel gate handed to every execute. Scanners poll isFinished; cancel and abort make it
 * true, reset clears it. Registered callbacks hear reset as onReset, cancel as onCancel and
 * abort as onAbort. register and unregister are CleanTask's names for addCallback and
 * removeCallback.
 */
public class ScanOptions implements CleanTask {

	/**
	 * Starts false. Only reset clears it again after a cancel or abort.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Ids count up from 0 and are never reused after a remove.
	 */
	private int nextId = 0;
	private Map<Integer, CleanCallback> callbacks = new HashMap<Integer, CleanCallback>();

	/**
	 * A null callback is not stored, and -1 is returned instead of an id.
	 */
	public synchronized int addCallback(CleanCallback callback) {
		if (callback == null) {
			return -1;
		}
		callbacks.put(nextId, callback);
		return nextId++;
	}

	public synchronized void removeCallback(int id) {
		callbacks.remove(id);
	}

	/**
	 * The flag is cleared before the callbacks run, so onReset sees isFinished as false.
	 */
	public void reset() {
		cancelled = false;
		for (CleanCallback callback : copyCallbacks()) {
			callback.onReset();
		}
	}

	/**
	 * cancel and abort both set the flag. They differ only in which callback method is called.
	 */
	public void cancel() {
		cancelled = true;
		for (CleanCallback callback : copyCallbacks()) {
			callback.onCancel();
		}
	}

	public void abort() {
		cancelled = true;
		for (CleanCallback callback : copyCallbacks()) {
			callback.onAbort();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Same value as isCancelled. This is the name that CleanTask callers poll.
	 */
	@Override
	public boolean isFinished() {
		return cancelled;
	}

	@Override
	public int register(CleanCallback callback) {
		return addCallback(callback);
	}

	@Override
	public void unregister(int id) {
		removeCallback(id);
	}

	// Callbacks may remove themselves while being called.
	private synchronized CleanCallback[] copyCallbacks() {
		// The callbacks run outside the lock, on the copy. A callback added during a broadcast
		// misses that broadcast, and one removed during it may still be called once.
		return callbacks.values().toArray(new CleanCallback[0]);
	}
}
