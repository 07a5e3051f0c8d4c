/*
 * Detaches the application-wide express ad view from whatever parent holds it. A view can have
 * only one parent, so another screen can add it afterwards. A missing or already detached view is
 * left alone.
 */
package com.mivevik.cleaner.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.mivevik.cleaner.SecurityApplication;

/**
 * The result screen's ad. The express ad is cached on the application and shown by one screen at
 * a time, so a screen going away gives it back.
 */
public class AdLoader {

	public void release() {
		View adView = SecurityApplication.expressAdView;
		if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
	}
}
