/*
 * Logging-only analytics client held as a lazily created singleton; its setup overload installs a
 * config first.
 */
package com.talmetec.client.noop;

import android.content.Context;
import android.util.Log;

public final class AnalyticsClient {

    private static AnalyticsClient instance = null;

    private AnalyticsClient() {
    }

    public static AnalyticsClient getInstance() {
        // The lock is taken only while no instance exists, and the inner check keeps a racing
        // second thread from creating another.
        if (instance == null) {
            synchronized (AnalyticsClient.class) {
                if (instance == null) {
                    instance = new AnalyticsClient();
                }
            }
        }
        return instance;
    }

    public static AnalyticsClient getInstance(Context context, AnalyticsConfig analyticsConfig) {
        AnalyticsConfig.install(context, analyticsConfig);
        return getInstance();
    }

    public void start() {
        Log.i("BlockCanary-no-op", "start");
    }
}
