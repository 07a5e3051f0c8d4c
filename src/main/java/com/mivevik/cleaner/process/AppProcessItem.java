/*
 * Holds one package's running-process data for the cleaner: its pids, service components,
 * dependent packages, label, memory size and restart flag. Callers fill it through the add and set
 * methods, and the process killer and memory code read it back. The three lists start as null and
 * are created on their first add, so their getters return null until then. Each add skips a value
 * that is already present.
 */
package com.mivevik.cleaner.process;

import android.content.ComponentName;

import com.mivevik.cleaner.clean.JunkItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppProcessItem extends JunkItem implements Serializable {
	private String packageName;
	private String label;
	/**
	 * setSize and getSize read and write this field, so the reported junk size is whatever memory
	 * figure the caller set.
	 */
	private long memorySize;
	private List<Integer> pids;
	private List<String> dependentPackages;
	private List<ComponentName> components;
	private boolean restartable;
	/**
	 * Starts as true, so a new item is selected until setSelected(false) is called.
	 */
	private boolean checked = true;
	
	@Override
	public void setSize(long size) {
		this.memorySize = size;
	}

	public void addComponent(ComponentName component) {
		if (components == null) {
			components = new ArrayList<ComponentName>();
		}
		if (!components.contains(component)) {
			components.add(component);
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		checked = selected;
	}
	
	@Override
	public boolean isSelected() {
		return checked;
	}

	public void addPid(int pid) {
		if (pids == null) {
			pids = new ArrayList<Integer>();
		}
		if (!pids.contains(pid)) {
			pids.add(pid);
		}
	}

	public void setRestartable(boolean restartable) {
		this.restartable = restartable;
	}

	@Override
	public long getSize() {
		return memorySize;
	}
	
	public void setPackageName(String pkgName) {
		packageName = pkgName;
	}

	public void addDependentPackage(String pkgName) {
		if (dependentPackages == null) {
			dependentPackages = new ArrayList<String>();
		}
		if (!dependentPackages.contains(pkgName)) {
			dependentPackages.add(pkgName);
		}
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public List<ComponentName> getComponents() {
		return components;
	}

	public List<Integer> getPids() {
		return pids;
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean isRestartable() {
		return restartable;
	}
}
