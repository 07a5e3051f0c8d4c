/*
 * Callback pair reporting an ad load's success, or its failure with an error code.
 */
package com.evralio.wakeup.battery.support;

public interface AdCallback {
    void onAdFailedToLoad(int errorCode);

    void onAdLoaded();
}
