/*
 * Runs submitted Runnables on one process-wide fixed thread pool that is created when the class
 * loads. Callers reach it through getInstance and pass work to execute.
 */
package com.mivevik.cleaner.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

	private static final BackgroundExecutor instance = new BackgroundExecutor();
	private ExecutorService executor;

	private BackgroundExecutor() {
		int numOfCores = Runtime.getRuntime().availableProcessors();
		// The pool has twice as many threads as cores, so a 4-core device gets 8 threads. Nothing
		// here ever shuts the pool down.
		executor = Executors.newFixedThreadPool(numOfCores * 2);
	}

	public static BackgroundExecutor getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
