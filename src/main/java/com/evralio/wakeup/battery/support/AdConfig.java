/*
 * Holds one public, mutable, process-wide static ad unit id string.
 */
package com.evralio.wakeup.battery.support;

public class AdConfig {
    public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
}
