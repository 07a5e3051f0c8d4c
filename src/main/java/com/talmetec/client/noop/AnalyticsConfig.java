/*
 * Holds no settings; install takes a context and a config and returns without touching either.
 */
package com.talmetec.client.noop;

import android.content.Context;

/**
 * Configuration of the no-op client; installing it does nothing.
 */
public class AnalyticsConfig {

    public static void install(Context context, AnalyticsConfig analyticsConfig) {
    }
}
