/*
 * Builds a chooser around a web view intent without starting it. The caller starts it, and a null
 * title leaves the chooser's default heading.
 */
package com.mivevik.cleaner.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentHelper {
	/**
	 * Opens Facebook's web address; the code names no publisher page. The chooser wrapper always
	 * resolves, so starting it does not throw when no browser is installed.
	 */
	public static Intent getFacebookIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.facebook.com"));
		return Intent.createChooser(intent, null);
	}
}
