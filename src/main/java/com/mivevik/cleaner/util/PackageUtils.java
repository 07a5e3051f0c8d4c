/*
 * Wraps PackageManager lookups and opening an app's store page. The constructor takes one snapshot
 * of installed apps for findAppByProcessName, while the static helpers query PackageManager on
 * each call and turn failures into false or null. openMarketDetail and openStoreListing fall back
 * from a store intent to the store web page, then to a toast.
 */
package com.mivevik.cleaner.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivevik.cleaner.SecurityApplication;
import com.smarttap.allcleaner.R;

import java.util.List;

/**
 * 应用程序的工具类
 */
public class PackageUtils {

	private List<ApplicationInfo> installedApps;

	public PackageUtils(Context context) {
		// The list is read only once, so apps installed later are never found;
		// GET_UNINSTALLED_PACKAGES also includes apps removed with their data kept.
		installedApps = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	public static boolean isPackageInstalled(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// getPackageGids throws for an unknown package, and the catch turns that into false.
			SecurityApplication.getInstance().getPackageManager().getPackageGids(packageName);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Returns the first app whose default process name equals the argument exactly, or null for a
	 * null name or no match.
	 */
	public ApplicationInfo findAppByProcessName(String processName) {
		if (processName != null) {
			for (ApplicationInfo item : installedApps) {
				if (processName.equals(item.processName)) {
					return item;
				}  
			}
		}
		return null;
	}
	
	public static PackageInfo getPackageInfoSafe(Context context, String pkgName) {
		PackageInfo pkgInfo = null;
		if (context != null && !TextUtils.isEmpty(pkgName)) {
			try {
				// A null context, an empty name or a failed lookup all give null.
				pkgInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_GIDS);
			} catch (Exception ex) {
			}
		}
		return pkgInfo;
	}

	public static void openMarketDetail(Context context, String pkgName) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Targets the Play Store app's main activity directly; if that fails, the web page opens
		// in any viewer.
		intent.setClassName("com.android.vending",
				"com.google.android.finsky.activities.MainActivity");
		intent.setData(Uri.parse("market://details?id=" + pkgName));
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			try {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, R.string.about_not_has_browser, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void openStoreListing(Context context, String pkgName) {
		if (context == null) {
			return;
		}
		// Tries a custom action first; without a handler, the web page and then a toast follow.
		Intent intent = new Intent("android.intent.action.showmobodetail");
		intent.setData(Uri.parse("market://details?id=" + pkgName));
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			try {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, R.string.about_not_has_browser, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static boolean isSystemApp(String packageName) {
		try {
			// Unknown packages report false.
			return ((SecurityApplication.getInstance().getPackageManager().getApplicationInfo(packageName, 0).flags
					& ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
		} catch (Exception ex) {
			return false;
		}
	}

	public static boolean isGooglePlayInstalled(Context context) {
		// True only when the store package is installed and both the gsf and gsf.login packages
		// carry the system flag.
		if (!isPackageInstalled("com.android.vending")) {
			return false;
		} else {
			PackageInfo pkgInfo = getPackageInfoSafe(context, "com.google.android.gsf");
			if (pkgInfo != null && (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
					== ApplicationInfo.FLAG_SYSTEM) {
				pkgInfo = getPackageInfoSafe(context, "com.google.android.gsf.login");
				if (pkgInfo != null && (pkgInfo.applicationInfo.flags
						& ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

}
