/*
 * Flags redundant APK entries in place. Entries are grouped by package name. Each name group with
 * more than one entry is split by version code, and in every bucket holding several entries all
 * but the first get setMarked(true). Name groups live in a field and are never cleared, so a
 * second execute adds the same entries to them again.
 */
package com.mivevik.cleaner.junk.duplicate;

import android.text.TextUtils;

import com.mivevik.cleaner.apk.ApkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuplicateFinder extends DuplicateStep {
	private List<ApkInfo> files;
	private Map<String, List<ApkInfo>> groupsByName = new HashMap<String, List<ApkInfo>>();
	
	public DuplicateFinder(List<ApkInfo> apkFiles) {
		this.files = apkFiles;
	}

	private Map<Integer, List<ApkInfo>> groupBySize(List<ApkInfo> entries) {
		Map<Integer, List<ApkInfo>> groups = null;

		// An empty list yields null rather than an empty map, which is why findDuplicates checks
		// for null.
		if (entries.size() != 0) {
			groups = new HashMap<Integer, List<ApkInfo>>();

			for (ApkInfo entry : entries) {
				if (entry != null) {
					// The bucket key is the version code, so entries with the same name but
					// different version codes are never marked against each other.
					int size = entry.getVersionCode();

					if (groups.containsKey(size)) {
						List<ApkInfo> list = groups.get(size);
						list.add(entry);
						groups.put(size, list);
					} else {
						List<ApkInfo> list = new ArrayList<ApkInfo>();
						list.add(entry);
						groups.put(size, list);
					}
				}
			}
		}

		return groups;
	}

	// Every entry after the first one of a group is marked as a duplicate.
	private void markDuplicates(Map<Integer, List<ApkInfo>> sizeGroups) {
		for (Map.Entry<Integer, List<ApkInfo>> entry : sizeGroups.entrySet()) {
			List<ApkInfo> list = entry.getValue();
			if (list != null && list.size() > 1) {
				// Example: a bucket [a, b, c] sharing package name and version code marks b and c
				// and leaves a unmarked. Which one is kept follows input order.
				for (int i = 0; i < list.size(); i++) {
					if (i != 0) {
						ApkInfo item = list.get(i);
						if (item != null) {
							item.setMarked(true);
						}
					}
				}
			}
		}
	}

	private void findDuplicates() {

		groupByName(files);

		if (groupsByName != null) {
			for (Map.Entry<String, List<ApkInfo>> group : groupsByName.entrySet()) {
				List<ApkInfo> list = group.getValue();
				if (list != null && list.size() > 1) {
					Map<Integer, List<ApkInfo>> sizeGroups = groupBySize(list);
					if (sizeGroups != null) {
						markDuplicates(sizeGroups);
					}
				}
			}
		}
	}

	private void groupByName(List<ApkInfo> entries) {
		if (entries.size() != 0) {
			for (ApkInfo entry : entries) {
				if (entry != null) {
					String name = entry.getPackageName();

					// Entries with a null or empty package name are never grouped and so are never
					// marked.
					if (!TextUtils.isEmpty(name)) {
						
						if(groupsByName.containsKey(name)) {
							List<ApkInfo> list = groupsByName.get(name);
							list.add(entry);
							groupsByName.put(name, list);
						} else {
							List<ApkInfo> list = new ArrayList<ApkInfo>();
							list.add(entry);
							groupsByName.put(name, list);
						}
					}
				}
			}
		}
	}
	
	public void execute() {
		findDuplicates();
	}
}
