/*
 * Scans running processes to build the list of apps the cleaner can offer to stop. getRunningApps
 * reads ActivityManager processes and services up to API level 21. Above that it reads processes
 * through the AndroidProcesses library, matches them to installed apps by process name and sums
 * their Dalvik private dirty memory. Both paths skip packages still in the shared result cache,
 * drop those the PackageFilter rejects, and merge the processes of one package into one
 * AppProcessItem. updateCache feeds that cache, and startCacheRefresh fills a process-name map on
 * a background thread that scans read under cacheLock.
 */
package com.mivevik.cleaner.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.util.CleanerPrefs;
import com.mivevik.cleaner.util.PackageUtils;
import com.mivevik.cleaner.whitelist.MemoryWhiteListDb;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunningAppScanner {

	/**
	 * Maps a package name to its last scan result. getCache hands out this live map and
	 * updateCache may swap in another map, so a reference a caller keeps can go stale.
	 */
	private static HashMap<String, ScanResultItem> cache = new HashMap<String, ScanResultItem>();

	public static HashMap<String, ScanResultItem> getCache() {
		return cache;
	}



	/**
	 * Sum of cached sizes for the packages the cache let a scan skip; each getRunningApps call
	 * resets it to 0.
	 */
	public static long cacheTotal = 0;

	/**
	 * Returns null when the package is not found, or an item holding only what was set before a
	 * label failure. Each call adds one to systemAppCount or userAppCount, so repeated calls count
	 * the same package again.
	 */
	public static AppProcessItem buildAppInfo(Context context, String packageName) {
		ApplicationInfo mainAppInfo;
		AppProcessItem appInfo = null;
		try {
			mainAppInfo = context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES).applicationInfo;
			appInfo = new AppProcessItem();
			try {
				appInfo.setLabel(mainAppInfo.loadLabel(context.getPackageManager()).toString());
				appInfo.setPackageName(packageName);
				if ((mainAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					systemAppCount++;
					appInfo.setRestartable(true);
				} else {
					userAppCount++;
					appInfo.setRestartable(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		return appInfo;
	}

	public static List<AppProcessItem> getRunningApps(Context context) {
		Log.i("ScanLog", "getRunningList--------");
		Context appContext = SecurityApplication.getInstance();
		// Build.VERSION.SDK holds the API level as a string, so it is parsed before the
		// comparison.
		if(Integer.parseInt(Build.VERSION.SDK)<=21) {
			//获取当前正在运行进程列表
			ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
			List<ActivityManager.RunningServiceInfo> servicesList = am.getRunningServices(256);
			Map<String, AppProcessItem> appInfoMap = new HashMap<String, AppProcessItem>();
			Map<String, Integer> pendingKillPkgs = new HashMap<String, Integer>();
			PackageFilter filter = new PackageFilter();
			HashMap<String, ScanResultItem> tempCache = getCache();
			MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(SecurityApplication.getInstance());
			// Without the whitelist database the scan stops here and returns null, so callers must
			// handle a null list.
			if (db == null) {
				return null;
			} else {
				ArrayList<JunkItem> whiteListItems = db.getAllItems();
				long now = System.currentTimeMillis();
				long lastCleanTime = CleanerPrefs.getRunningAppCleanTime();
				// The cache counts only within 60 000 ms of the stored clean time: a scan 45 s
				// after it may skip cached packages, while one 61 s after scans everything.
				boolean canUseCache = now - lastCleanTime <= 60000;
				cacheTotal = 0;
				for (ActivityManager.RunningAppProcessInfo processInfo : infoList) {
					if (processInfo == null) {
						continue;
					}
					String runPackage = processInfo.pkgList[0];
					if (runPackage.equalsIgnoreCase(appContext.getPackageName())) {
						continue;
					}
					if (filter.isKeptByMap(tempCache, runPackage, canUseCache)) {
						cacheTotal = cacheTotal + tempCache.get(runPackage).getSize();
						continue;
					}
					try {
						ApplicationInfo mainAppInfo = null;
						// refreshProcessCache rewrites this map on another thread, so it is read
						// under the same lock. A miss, for example before the first refresh, falls
						// back to a direct PackageManager lookup.
						synchronized (cacheLock) {
							mainAppInfo = processAppInfos.get(processInfo.processName);
						}
						if (mainAppInfo == null) {
							mainAppInfo = appContext.getPackageManager().getPackageInfo(runPackage,
									PackageManager.GET_ACTIVITIES).applicationInfo;
						}
						if (!filter.isLauncherPackage(runPackage) && !filter.isInputMethod(runPackage)
								&& !filter.containsPackage(whiteListItems, runPackage)) {
							AppProcessItem appInfo = null;
							// All processes of one package share one item, and each adds its
							// process name and pid to it.
							if (appInfoMap.containsKey(runPackage)) {
								appInfo = appInfoMap.get(runPackage);
							}
							if (appInfo == null) {
								appInfo = new AppProcessItem();
							}
							appInfo.setLabel(mainAppInfo.loadLabel(appContext.getPackageManager()).toString());
							appInfo.setPackageName(runPackage);
							appInfo.addDependentPackage(processInfo.processName);
							appInfo.addPid(processInfo.pid);
							// Services, counters and restartability are set only when a package is
							// first seen. A system package is never put into the map, so each of
							// its processes returns here and raises systemAppCount again.
							if (!appInfoMap.containsKey(runPackage)) {
								attachServices(appInfo, processInfo, servicesList);
								// system apps are counted but not listed
								if ((mainAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
									systemAppCount++;
									appInfo.setRestartable(true);
									continue;
								}
								userAppCount++;
								appInfo.setRestartable(false);
								appInfoMap.put(runPackage, appInfo);
							}
						}
					} catch (Exception ex) {
						continue;
					}
				}
				List<AppProcessItem> applist = new ArrayList<AppProcessItem>();
				List<AppProcessItem> normalList = new ArrayList<AppProcessItem>();
				List<AppProcessItem> lastList = new ArrayList<AppProcessItem>();
				boolean noPending = pendingKillPkgs.isEmpty();
				for (String pkg : appInfoMap.keySet()) {
					// With nothing pending, restartable items go to the end and all others are
					// inserted at the front, so those come out in reverse HashMap iteration order.
					if (noPending) {
						if (appInfoMap.get(pkg).isRestartable()) {
							applist.add(appInfoMap.get(pkg));
							continue;
						}
						applist.add(0, appInfoMap.get(pkg));
						continue;
					}
					// Pending packages are deselected and appended, those marked 3 to the trailing
					// list. Other packages go to the front of the middle list, or of the trailing
					// list if restartable. The result is the middle list followed by the trailing
					// list.
					if (pendingKillPkgs.containsKey(pkg)) {
						appInfoMap.get(pkg).setSelected(false);
						if (pendingKillPkgs.get(pkg).intValue() == 3) {
							lastList.add(appInfoMap.get(pkg));
							continue;
						}
						normalList.add(appInfoMap.get(pkg));
						continue;
					}
					if (appInfoMap.get(pkg).isRestartable()) {
						lastList.add(0, appInfoMap.get(pkg));
						continue;
					}
					normalList.add(0, appInfoMap.get(pkg));
				}
				if (!noPending) {
					applist.addAll(normalList);
					applist.addAll(lastList);
				}
				infoList.clear();
				servicesList.clear();
				db.close();
				appInfoMap.clear();
				return applist;
			}
		} else {
			//获取当前正在运行进程列表
			ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			PackageFilter filter = new PackageFilter();
			List<AppProcessItem> applist = new ArrayList<AppProcessItem>();
			HashMap<String, ScanResultItem> tempCache = getCache();
			Map<String, AppProcessItem> appInfoMap = new HashMap<String, AppProcessItem>();
			PackageManager packageManager = appContext.getPackageManager();
			MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(SecurityApplication.getInstance());
			long now = System.currentTimeMillis();
			long lastCleanTime = CleanerPrefs.getRunningAppCleanTime();
			boolean canUseCache = now - lastCleanTime <= 60000;
			cacheTotal = 0;
			PackageUtils packageUtils = new PackageUtils(appContext);
			List<AndroidAppProcess> as = com.jaredrummler.android.processes.AndroidProcesses.getRunningAppProcesses();
			if(as.isEmpty() || as.size()==0){
				applist = null;

			} else {
				for (AndroidAppProcess p : as) {
					// Matching is an exact comparison with each installed app's default process
					// name, so a process named differently finds no app and is skipped.
					ApplicationInfo packageInfo = packageUtils.findAppByProcessName(p.name);
					// System apps and this app are excluded here, so this path never touches
					// systemAppCount.
					if (packageInfo != null && !appContext.getPackageName().equals(packageInfo.packageName)
							&& (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM)<=0) {
						String rString = packageInfo.packageName;
						if(rString.equalsIgnoreCase(appContext.getPackageName())){
							continue;
						}
						if (filter.isKeptByMap(tempCache, rString, canUseCache)) {
							cacheTotal = cacheTotal + tempCache.get(rString).getSize();
							continue;
						}
						try {
							ApplicationInfo mainAppInfo = null;
							synchronized (cacheLock) {
								mainAppInfo = processAppInfos.get(packageInfo.processName);
							}
							if (mainAppInfo == null) {
								mainAppInfo = appContext.getPackageManager().getPackageInfo(rString,
										PackageManager.GET_ACTIVITIES).applicationInfo;
							}
							if(db != null){
								ArrayList<JunkItem> whiteListItems = db.getAllItems();
								if (!filter.isLauncherPackage(rString) && !filter.isInputMethod(rString)
										&& !filter.containsPackage(whiteListItems, rString)) {
									AppProcessItem appInfo = null;
									if (appInfoMap.containsKey(rString)) {
										appInfo = appInfoMap.get(rString);
									}
									if (appInfo == null) {
										appInfo = new AppProcessItem();
									}
									appInfo.setLabel(mainAppInfo.loadLabel(packageManager).toString());
									appInfo.setPackageName(rString);
									appInfo.addDependentPackage(packageInfo.processName);
									// dalvikPrivateDirty is in kilobytes, so it is scaled to bytes
									// and added to the item. For example, processes of 3000 KB and
									// 1000 KB give 4 096 000 bytes.
									int memSize = am.getProcessMemoryInfo(new int[] { p.pid })[0]
											.dalvikPrivateDirty;
									appInfo.setSize(appInfo.getSize() + memSize * 1024);
									appInfo.setRestartable(true);
									// put returns null only on a package's first insert, so each
									// package is counted and listed once. Later processes grow the
									// size of the item already in the list.
									if (appInfoMap.put(rString, appInfo) == null) {
										userAppCount++;
										applist.add(appInfo);
									}
								}
							} else {
								if (!filter.isLauncherPackage(rString)
										&& !filter.isInputMethod(rString)) {
									AppProcessItem appInfo = null;
									if (appInfoMap.containsKey(rString)) {
										appInfo = appInfoMap.get(rString);
									}
									if (appInfo == null) {
										appInfo = new AppProcessItem();
									}
									appInfo.setLabel(mainAppInfo.loadLabel(packageManager).toString());
									appInfo.setPackageName(rString);
									appInfo.addDependentPackage(packageInfo.processName);
									int memSize = am.getProcessMemoryInfo(new int[] { p.pid })[0]
											.dalvikPrivateDirty;
									appInfo.setSize(appInfo.getSize() + memSize * 1024);
									appInfo.setRestartable(true);
									if (appInfoMap.put(rString, appInfo) == null) {
										userAppCount++;
										applist.add(appInfo);
									}
								}
							}
						} catch (Exception ex) {
							continue;
						}
					}
				}
			}
			return applist;
		}
	}

	/**
	 * Adds the pid of every running service whose package matches, ignoring case, any package of
	 * the process. A service becomes a component only if it runs in the foreground, is exported
	 * and needs no permission. If getServiceInfo fails, the pid is still added but the component
	 * is not.
	 */
	private static void attachServices(AppProcessItem appInfo, ActivityManager.RunningAppProcessInfo processInfo,
			List<ActivityManager.RunningServiceInfo> runningServices) {
		for (int i = 0; i < runningServices.size(); i++) {
			for (String pkgName : processInfo.pkgList) {
				ActivityManager.RunningServiceInfo serviceInfo = runningServices.get(i);
				if (pkgName.equalsIgnoreCase(serviceInfo.service.getPackageName())) {
					appInfo.addPid(serviceInfo.pid);
					ServiceInfo pkgInfo = null;
					try {
						pkgInfo = SecurityApplication.getInstance().getPackageManager()
								.getServiceInfo(serviceInfo.service, 0);
					} catch (Exception ex) { 
					}
					if (serviceInfo.foreground && pkgInfo != null && pkgInfo.exported
							&& TextUtils.isEmpty(pkgInfo.permission)) {
						appInfo.addComponent(serviceInfo.service);
					}
				}
			}
		}
	}

	private static Object cacheLock = new Object();

	private static HashMap<String, ApplicationInfo> processAppInfos = new HashMap<String, ApplicationInfo>();

	/**
	 * Does nothing when either map is null. When no clean time is stored (0) or it is over 60 000
	 * ms old, the given map itself becomes the cache and the clean time becomes now. Inside the
	 * window only new keys are added. Example: with a clean time at 0 s, an update at 30 s merges,
	 * and one at 70 s replaces the cache and restarts the window at 70 s.
	 */
	public static void updateCache(HashMap<String, ScanResultItem> tempCache) {
		if (tempCache == null || cache == null) {
			return;
		}
		long lastCleanTime = CleanerPrefs.getRunningAppCleanTime();
		if (lastCleanTime == 0) {
			// Clearing also empties the old map for any caller still holding it.
			cache.clear();
			cache = tempCache;
			CleanerPrefs.setRunningAppCleanTime(System.currentTimeMillis());
		} else {
			if (System.currentTimeMillis() - lastCleanTime <= 60000) {
				for (Map.Entry<String, ScanResultItem> newAdd : tempCache.entrySet()) {
					if (!cache.containsKey(newAdd.getKey())) {
						cache.put(newAdd.getKey(), newAdd.getValue());
					}
				}
			} else {
				cache.clear();
				cache = tempCache;
				CleanerPrefs.setRunningAppCleanTime(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Each call starts a new thread without waiting, so a scan right after may still use direct
	 * PackageManager lookups.
	 */
	public static void startCacheRefresh() {
		new Thread() {
			@Override
			public void run() {
				refreshProcessCache();
			}
		}.start();
	}

	public static int systemAppCount = 0;
	public static int userAppCount = 0;

	public static void resetWhitelist(Context context) {
		MemoryWhiteListDb.refreshWhiteList(context);
	}

	/**
	 * The process list is read outside the lock, but the clear and rebuild happen inside it, so a
	 * scan sees either the old map or the new full one. Processes whose first package lookup fails
	 * are left out.
	 */
	private static void refreshProcessCache() {
		Context context = SecurityApplication.getInstance();
		ActivityManager am = (ActivityManager) SecurityApplication.getInstance().
				getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
		synchronized (cacheLock) {
			processAppInfos.clear();
			if (infoList != null) {
				for (ActivityManager.RunningAppProcessInfo runInfo : infoList) {
					if (runInfo == null) {
						continue;
					}
					if (runInfo.processName != null) {
						try {
							processAppInfos.put(runInfo.processName, context.getPackageManager()
									.getPackageInfo(runInfo.pkgList[0], 0).applicationInfo);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

}
