/*
 * Singleton created when the class loads. It keeps a loaded flag and a NativeLibConfig reference,
 * which start as false and null.
 */
package com.mivevik.cleaner.nativelib;

public class NativeLibLoader {

	private static NativeLibLoader instance = new NativeLibLoader();

	private boolean loaded = false;
	private NativeLibConfig config = null;

	private NativeLibLoader() {

	}

	public static NativeLibLoader getInstance() {
		return instance;
	}
}
