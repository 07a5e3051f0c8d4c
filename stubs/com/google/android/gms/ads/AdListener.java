// Stand-in for Google Mobile Ads' AdListener (the real SDK is not available).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
