/*
 * Reports whether a mobile or Wi-Fi network is connected or connecting, checking mobile first.
 * Only these two network types are examined.
 */
package com.mivevik.cleaner.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkUtils {

	@SuppressWarnings("unused")
	private static final String TAG = NetworkUtils.class.getSimpleName();

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(manager == null)
			return false;
		
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobile != null) {
			State mobileState = mobile.getState();
			if(mobileState == State.CONNECTED || mobileState == State.CONNECTING)
				return true;
		}

		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Reaching this point means mobile was absent or idle, so a missing Wi-Fi entry means no
		// usable network.
		if(wifi == null)
			return false;

		State wifiState = wifi.getState();
		if(wifiState == State.CONNECTED || wifiState == State.CONNECTING)
			return true;
		
		return false;
	}
}
