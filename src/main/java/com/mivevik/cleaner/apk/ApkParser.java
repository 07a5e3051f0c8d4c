/*
 * Reads an archive file through the platform package manager and fills an ApkInfo with its label,
 * package, version, and a status that compares it with the installed package of the same name.
 * initInstalledPackages loads the installed list once and clears the cancel flag. It must run
 * before parseApk for the status to reflect installs; otherwise every archive reads as not
 * installed with status 1. cancel makes parseApk return null at its next check.
 */
package com.mivevik.cleaner.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.apps.InstalledAppCache;

import java.io.File;
import java.util.List;

public class ApkParser {
	private Context context = null;

	private List<PackageInfo> installedPackages = null;

	private boolean cancelled = false;

	public ApkParser(Context context) {
		this.context = context;
	}

	/**
	 * 通过文件file，得到ApkInfo对象
	 */
	public ApkInfo parseApk(File apk) {
		ApkInfo info = new ApkInfo();
		info.setSize(apk.length());
		info.setTitle(apk.getAbsolutePath());
		info.setDisplayName(apk.getName());
		info.setFileSize(apk.length());
		try {
			SecurityApplication app = SecurityApplication.getInstance();
			PackageManager pm = app.getPackageManager();
			PackageInfo pinfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES);
			if (pinfo != null) {
				info.setVersionName(pinfo.versionName);
				info.setVersionCode(pinfo.versionCode);

				if (cancelled)
					return null;
				ApplicationInfo ai = pinfo.applicationInfo;
				String showName = null;
				if (ai != null) {
					// The archive is not installed, so both source paths are pointed at the file
					// itself; the package manager loads the label from the paths in
					// ApplicationInfo.
					ai.sourceDir = apk.getAbsolutePath();
					ai.publicSourceDir = apk.getAbsolutePath();
					CharSequence cs = pm.getApplicationLabel(ai);
					if (!TextUtils.isEmpty(cs)) {
						showName = cs.toString();
					} else {
						if (!TextUtils.isEmpty(pinfo.packageName)) {
							showName = pinfo.packageName;
						} else {
							showName = apk.getName();
						}

					}
				}

				if (ai == null) {
					return null;
				}

				// 判断有没有名称
				boolean hasName = false;
				if (!TextUtils.isEmpty(showName)) {
					info.setPath(showName);
					hasName = true;
				}

				if (!hasName) {
					info.setPath(apk.getName().substring(0,
							apk.getName().lastIndexOf(".")));

				}
				// 得到包的信息
				// 包名
				String packageName = ai.packageName;
				info.setPackageName(packageName);
				boolean installed = false;
				int status = 1;
				if (installedPackages != null) {
					for (PackageInfo installinfo : installedPackages) {
						if (cancelled)
							break;
						// 如果已经安装
						if (installinfo.applicationInfo.packageName
								.equals(ai.packageName)) {
							// Version codes decide first, and names only break a tie, by
							// case-insensitive text order rather than numeric order. For example,
							// with both codes at 5, a name of 1.10 against an installed 1.9
							// compares '1' with '9', so status becomes 0.
							if (info.getVersionCode() < installinfo.versionCode) {
								status = 0;
							} else if (info.getVersionCode() > installinfo.versionCode) {
								status = 2;
							} else {
								// A missing version name compares as empty text.
								String versionName = info.getVersionName() == null ? ""
										: info.getVersionName();
								String installedName = installinfo.versionName == null ? ""
										: installinfo.versionName;
								if (versionName.compareToIgnoreCase(
										installedName) == 0) {
									status = 1;
								} else if (versionName
										.compareToIgnoreCase(
												installedName) < 0) {
									status = 0;
								} else {
									status = 2;
								}
							}
							installed = true;
						}
					}
					// A cancel seen during the loop discards the partly filled result.
					if (cancelled)
						return null;
				}
				info.setInstalled(installed);
				info.setStatus(status);
			} else {
				info.setStatus(3);
				// An unparseable archive gets status 3 and takes the file name without its
				// extension as its path. A name with no dot makes substring throw, and the catch
				// turns that into a null result.
				info.setPath(info.getDisplayName().substring(0,
						info.getDisplayName().lastIndexOf(".")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	public boolean initInstalledPackages() {
		// Returns false only without a context. A failure while loading is swallowed, which leaves
		// the list null and makes parseApk treat every archive as not installed.
		if (context == null)
			return false;
		cancelled = false;
		if (installedPackages != null)
			return true;
		try {
			installedPackages = InstalledAppCache.getInstance()
					.getPackages();
		} catch (Exception e) {
		}
		return true;
	}

	public void cancel() {
		cancelled = true;
	}
}
