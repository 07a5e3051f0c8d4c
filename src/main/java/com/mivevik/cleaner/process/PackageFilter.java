/*
 * Answers yes-or-no questions about packages for the process cleaner: whether one is installed, a
 * user app, a home launcher or an input method, kept by a scan-result map, or already in a list of
 * process items. The launcher and input-method answers come from lists built by PackageManager
 * queries on first use. Those lists are kept for the life of the instance, so packages installed
 * later are not seen.
 */
package com.mivevik.cleaner.process;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.clean.JunkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PackageFilter {
	private List<String> launcherPackages;
	private List<String> inputMethodPackages;

	/**
	 * A null or empty name gives false. Otherwise a successful lookup means installed, and
	 * GET_UNINSTALLED_PACKAGES also counts packages removed with their data kept.
	 */
	public static boolean isInstalled(Context context, String package_) {
		boolean isInstalled = false;
		if (package_ != null && !("").equals(package_)) {
			PackageManager packageManager = context.getPackageManager();
			try {
				packageManager.getApplicationInfo(package_,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				isInstalled = true;
			}
			catch (PackageManager.NameNotFoundException e) {
			}
		}
		return isInstalled;
	}

	/**
	 * A missing package or missing ApplicationInfo counts as not a user app, and so does one with
	 * the system flag set.
	 */
	public static boolean isUserApp(Context context, String package_) {
		boolean isUserApp = true;

		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(package_,
					PackageManager.GET_ACTIVITIES);
			ApplicationInfo ai = packInfo.applicationInfo;
			if (ai == null || (ai.flags & ai.FLAG_SYSTEM) == 1) {
				isUserApp = false;
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			isUserApp = false;
		}

		return isUserApp;
	}

	public boolean isLauncherPackage(String packageName) {
		if (launcherPackages == null) {
			launcherPackages = new ArrayList<String>();
			PackageManager pm = SecurityApplication.getInstance().getPackageManager();

			// Resolves every activity that handles MAIN with the HOME category, that is, each
			// installed home screen.
			Intent i = new Intent("android.intent.action.MAIN");
			i.addCategory("android.intent.category.HOME");

			List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
			if (list != null && list.size() > 0) {
				Iterator<ResolveInfo> it = list.iterator();
				while (it.hasNext()) {
					ResolveInfo item = it.next();
					if (item.activityInfo != null &&
							!TextUtils.isEmpty(item.activityInfo.packageName)) {
						launcherPackages.add(item.activityInfo.packageName);
					}
				}
			}
		}

		return launcherPackages.contains(packageName);
	}

	/**
	 * With forced false this returns false whatever the map holds. With forced true, an empty name
	 * counts as kept, and any other name is kept only when it is a key of the map.
	 */
	public boolean isKeptByMap(HashMap<String, ScanResultItem> map, String packageName, boolean forced) {
		boolean kept;

		if (!forced) {
			return false;
		}

		if (TextUtils.isEmpty(packageName)) {
			return true;
		}

		kept = map.containsKey(packageName);

		return kept;
	}

	/**
	 * An empty name reports true, so callers treat it as already present. Every list element is
	 * cast to AppProcessItem, so the list must hold only those.
	 */
	public boolean containsPackage(List<JunkItem> list, String pkgName) {
		if (TextUtils.isEmpty(pkgName)) {
			return true;
		}

		for (JunkItem item : list) {
			if (pkgName.equals(((AppProcessItem) item).getPackageName())) {
				return true;
			}
		}

		return false;
	}

	public boolean isInputMethod(String packageName) {
		if (inputMethodPackages == null) {
			inputMethodPackages = new ArrayList<String>();

			PackageManager pm = SecurityApplication.getInstance().getPackageManager();

			// Input methods are found as the services that answer the android.view.InputMethod
			// action.
			Intent it = new Intent();
			it.setAction("android.view.InputMethod");
			List<ResolveInfo> service = pm.queryIntentServices(it,
					PackageManager.GET_SERVICES);
			if (service != null && service.size() > 0) {
				Iterator<ResolveInfo> it3 = service.iterator();
				while (it3.hasNext()) {
					ResolveInfo info = it3.next();
					if (info.serviceInfo != null &&
							!TextUtils.isEmpty(info.serviceInfo.packageName)) {
						inputMethodPackages.add(info.serviceInfo.packageName);
					}
				}
			}
		}

		return inputMethodPackages.contains(packageName);
	}
}
