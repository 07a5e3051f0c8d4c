/*
 * Filters take a CleanTask through execute. The abstract base keeps an optional ScanListener,
 * which stays null until setListener is called.
 */
package com.mivevik.cleaner.clean;

public interface JunkFilter {
	public boolean execute(CleanTask task);

	public static abstract class BaseJunkFilter implements JunkFilter{
		protected ScanListener listener = null;

		public BaseJunkFilter() {
		}

		public void setListener(ScanListener listener) {
			this.listener = listener;
		}
	}

}
