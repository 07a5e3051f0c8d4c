package com.mivevik.cleaner.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentHelper {
	/**
	 * The code names no publisher page, so this opens the app's own store page on the web. The
	 * chooser wrapper always resolves, so starting it does not throw when no browser is installed.
	 */
	public static Intent getFacebookIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
		return Intent.createChooser(intent, null);
	}
}
