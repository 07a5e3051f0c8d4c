/*
 * Runs the app-cache scan as a junk filter. execute reports listener codes 9 then 5, then asks
 * AppSizeScanner for each installed package's cache size in order. It always ends with code -1
 * from the finally block, and the task passed to execute serves as the cancel check.
 */
package com.mivevik.cleaner.scan.app;

import android.content.pm.PackageInfo;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.CleanTask;
import com.mivevik.cleaner.clean.JunkFilter;

import java.util.List;

public class AppCacheScanTask extends JunkFilter.BaseJunkFilter {
	private AppSizeScanner scanner;
	private CleanTask cancelChecker;

	private void startScan() {
		if (listener != null) {
			listener.onScanItem(5, null);
		}
		
		scanner = new AppSizeScanner(SecurityApplication.getInstance());
		scanPackages();
	}

	private void scanPackages() {
		scanner.prepare(listener);
		List<PackageInfo> packages = scanner.getPackages();
		scanner.setLastIndex(packages.size() - 1);
		// Cancellation is checked before each package. Once the task is finished, the scanner is
		// cancelled, code 10 is sent and the remaining packages are skipped.
		for (int i = 0; i < packages.size(); i++) {
			if (cancelChecker != null && cancelChecker.isFinished()) {
				scanner.cancel();
				if (listener != null) {
					listener.onScanItem(10, null);
				}
				break;
			}
			scanner.scanPackage(packages.get(i).packageName, i);
		}
	}

	@Override
	public boolean execute(CleanTask task) {
		this.cancelChecker = task;
		try {
			if (listener != null) {
				listener.onScanItem(9, null);
			}
			
			startScan();
		}
		finally {
			if (listener != null) {
				listener.onScanItem(-1, null);
			}
		}
		
		return false;
	}
}
