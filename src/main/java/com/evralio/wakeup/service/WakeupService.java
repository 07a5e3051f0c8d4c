/*
 * Runs a receiver for as long as the service lives. It is registered in onCreate for
 * power-connected and screen-off broadcasts and unregistered in onDestroy. A power-connected
 * broadcast, or a screen-off broadcast while plugged in, leads to showBatteryScreen. That method
 * checks the preference and the static call flag before it starts BatteryActivity. onStartCommand
 * does no work of its own, and START_STICKY has the system recreate the service after it is
 * killed.
 */
package com.evralio.wakeup.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.evralio.wakeup.battery.activity.BatteryActivity;
import com.evralio.wakeup.battery.receiver.PhoneCallReceiver;
import com.evralio.wakeup.battery.support.PrefsUtils;

/**
 * Watches the charger and the screen while it runs, and opens the charging screen when the phone
 * is charging, the lock is on and no call is in progress. The receiver is registered at run time,
 * as these broadcasts don't reach receivers declared in the manifest.
 */
public class WakeupService extends Service {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The screen going off while plugged in shows the screen for the next wake-up.
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) || isCharging()) {
                // A screen-off broadcast while on battery does nothing. isCharging is only
                // consulted when the action is not a power connection.
                showBatteryScreen();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Must be matched by the unregisterReceiver in onDestroy, or the registration outlives the
        // service.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored, so the null intent the system passes when it restarts a sticky
        // service needs no special case.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and stopped, never bound.
        return null;
    }

    private boolean isCharging() {
        // The battery broadcast is sticky, so a null receiver just reads the last one.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED is 0 on battery, and any non-zero plug type (AC, USB or wireless) counts
        // as charging. A missing sticky intent counts as not charging.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    private void showBatteryScreen() {
        // Both conditions are checked when the broadcast arrives, so a call that starts after the
        // screen opens does not close it.
        if (PrefsUtils.isBatteryLockEnabled(this) && !PhoneCallReceiver.inCall) {
            Intent intent = new Intent(this, BatteryActivity.class);
            // Needed because the activity is started from a service rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
