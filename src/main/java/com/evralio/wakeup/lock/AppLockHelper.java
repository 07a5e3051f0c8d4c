/*
 * Keeps the charging-screen preference and the service in step. enableAppLock and disableAppLock
 * write the preference and then call refreshLock, which reads the preference back and starts or
 * stops WakeupService to match. enableLock and disableLock only write the value, so a caller that
 * uses them alone must call refreshLock afterwards for the service to follow.
 */
package com.evralio.wakeup.lock;

import android.content.Context;
import android.content.Intent;

import com.evralio.wakeup.battery.support.PrefsUtils;
import com.evralio.wakeup.service.WakeupService;

/**
 * The charging screen's on/off switch. Its one stored value is settings_battery_lock_key, which
 * WakeupService reads and the battery settings page shows; the Settings page and the battery
 * settings page both go through here.
 */
public class AppLockHelper {

    public static boolean isAppLockEnabled(Context context) {
        return PrefsUtils.isBatteryLockEnabled(context);
    }

    public static void enableAppLock(Context context) {
        enableLock(context);
        refreshLock(context);
    }

    public static void disableAppLock(Context context) {
        disableLock(context);
        refreshLock(context);
    }

    public static void enableLock(Context context) {
        PrefsUtils.putBoolean(context, "settings_battery_lock_key", true);
    }

    public static void disableLock(Context context) {
        PrefsUtils.putBoolean(context, "settings_battery_lock_key", false);
    }

    /**
     * Runs WakeupService while the lock is on and stops it while it is off.
     */
    public static void refreshLock(Context context) {
        // The service follows the stored value rather than the caller's intent, so calling this at
        // any time brings the two back in line. Starting a service that is already running only
        // delivers another onStartCommand.
        Intent intent = new Intent(context, WakeupService.class);
        if (PrefsUtils.isBatteryLockEnabled(context)) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }
}
