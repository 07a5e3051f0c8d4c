// Stand-in for the Facebook Audience Network SDK's AdSettings (the real SDK is not available).
package com.facebook.ads;

public class AdSettings {
    public static boolean isVideoAutoplay() {
        return true;
    }

    public static boolean isVideoAutoplayOnMobile() {
        return false;
    }
}
