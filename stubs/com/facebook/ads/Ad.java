// Stand-in for the Facebook Audience Network SDK's Ad type (the real SDK is not available).
package com.facebook.ads;

public interface Ad {
}
