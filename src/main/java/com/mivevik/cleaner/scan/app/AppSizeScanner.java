/*
 * Measures each installed package's cache through the hidden PackageManager.getPackageSizeInfo
 * method, which prepare finds by reflection. prepare must run first to set the listener, package
 * list and method. After that, scanPackage is called once per package and blocks until its
 * StatsObserver callback reports the size, so packages are measured one at a time. Listener code 4
 * carries each finished item, and code 3 marks the end, sent after the index set by setLastIndex.
 */
package com.mivevik.cleaner.scan.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.apps.InstalledAppCache;
import com.mivevik.cleaner.database.junk.JunkCheckedManager;
import com.mivevik.cleaner.clean.ScanListener;

import java.lang.reflect.Method;
import java.util.List;

public class AppSizeScanner {
	private static final String[] IGNORED_PACKAGES = {"android", "com.cyou.security"};

	private Context context = null;
	private PackageManager packageManager;
	private Method sizeMethod;
	private SizeCallback sizeCallback = null;
	private List<PackageInfo> packages = null;
	private boolean waiting = false;
	private Object lock = new Object();
	private int lastIndex;
	private int flags = 1;
	private ScanListener listener;
	private boolean cancelled = false;

	public AppSizeScanner(Context context) {
		this.context = context;
	}
	
	/**
	 * From API 17 on, a positive cache size of at most 0x6000 (24576) is reported as 0: 20000
	 * becomes 0, while 30000 stays 30000.
	 */
	public static long getValidCacheSize(PackageStats stats)
	{
		long validSize;
		long size;
		validSize = size = stats.cacheSize;
		if(size > 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && size <= 0x6000)
		{
			validSize = 0;
		}
		return validSize;
	}

	public List<PackageInfo> getPackages() {
		return packages;
	}

	public void setLastIndex(int index) {
		lastIndex = index;
	}

	public void scanPackage(String packageName, int index) {
		JunkCheckedManager cm = null;
        // flags is fixed at 1, so bit 0x10 is clear and the checked manager is always looked up.
        boolean checkMode = (flags & 0x10) == 0;
        if (checkMode) {
            cm = JunkCheckedManager.getInstance(SecurityApplication.getInstance());
        }
        AppJunkItem item = new AppJunkItem();
        item.setPackageName(packageName);

        if (cm != null) {
            item.setSelected(cm.updateCheckedById(-1024, true));
        }
		try {
			ApplicationInfo ai = packageManager.getApplicationInfo(item.getPackageName(), 0);
			String appName = ai.loadLabel(packageManager).toString().replace(" ", "");
			item.setPath(appName);
			// The lock is held from the invoke until wait releases it. The callback also
			// synchronizes on the lock, so it cannot notify before this thread is waiting. If the
			// callback never arrives, this thread stays blocked.
			synchronized (lock) {
				sizeMethod.invoke(packageManager, packageName, new StatsObserver(item, index));
				waiting = true;
				if (waiting) {
					lock.wait();
				}
			}
		} 
		catch (Exception e) {
			// When the last package fails, no callback will send code 3, so it is sent here
			// instead.
			e.printStackTrace();
			if (index == lastIndex && listener != null) {
				listener.onScanItem(3, null);
			}
		}
	}

	public boolean prepare(ScanListener listener) {
		this.listener = listener;
		if (context != null) {
			// If packages are already loaded, prepare ends early here, and cancelled is not reset.
			if (packages != null) {
				return true;
			}
			
			try {
				packageManager = context.getPackageManager();

                packages = InstalledAppCache.getInstance().getPackages();

				sizeMethod = PackageManager.class.getDeclaredMethod("getPackageSizeInfo",
						String.class, IPackageStatsObserver.class);

			}
			catch (Exception e) {
				e.printStackTrace();
			}

			cancelled = false;
			return true;
		}
		return false;
	}

	public void cancel() {
		cancelled = true;
	}

	private class StatsObserver extends IPackageStatsObserver.Stub {
		private AppJunkItem item;
		private int index;

		public StatsObserver(AppJunkItem item, int i) {
			this.item = item;
			this.index = i;
		}

		/**
		 * Runs on a binder thread. After reporting the item, it clears waiting and wakes the
		 * scanPackage call blocked on the lock.
		 */
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			long size = getValidCacheSize(pStats);
			if (sizeCallback != null) {
				sizeCallback.onSizeCalculated(size);
			}
			
			item.setSize(size);
			if(listener != null) {
				listener.onScanItem(4, item);
				if (index == lastIndex) {
					listener.onScanItem(3, null);
				}
			}
			
			synchronized (lock) 
			{
				if (waiting) {
					waiting = false;
					lock.notify();
				}
			}
		}
	}

	public interface SizeCallback {
		public void onSizeCalculated(long size);
	}
}
