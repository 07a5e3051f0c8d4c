/*
 * Listens for battery, clock, time zone and system-dialog broadcasts through one receiver that the
 * constructor registers, and passes each one to a BatteryEventListener. Time and date are also
 * pushed once right away. Callers pair each monitor with one unregister call on a context that can
 * unregister it.
 */
package com.evralio.wakeup.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evralio.wakeup.battery.support.BatteryUtils;

public class BatteryEventMonitor {
    private BroadcastReceiver receiver;

    public BatteryEventMonitor(Context context, final BatteryEventListener listener) {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both clock actions give the same two calls, so a time zone change refreshes the
                // text at once instead of waiting for the next tick.
                switch (intent.getAction()) {
                    case Intent.ACTION_TIME_TICK:
                    case Intent.ACTION_TIMEZONE_CHANGED:
                        if (listener != null) {
                            listener.onTimeChanged(BatteryUtils.currentTime(context));
                            listener.onDateChanged(BatteryUtils.currentDateTime(context));
                        }
                        break;

                    case Intent.ACTION_BATTERY_CHANGED:
                        if (listener != null) {
                            listener.onBatteryChanged(intent);
                        }
                        break;

                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        if (listener != null) {
                            // Only a "reason" extra equal to "homekey" counts; dialogs closed for
                            // any other reason are ignored.
                            final String reason = intent.getStringExtra("reason");
                            if ("homekey".equals(reason)) {
                                listener.onHomeKeyPressed();
                            }
                        }
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // This first update fills the clock right away, because ACTION_TIME_TICK fires only once a
        // minute.
        if (listener != null) {
            listener.onTimeChanged(BatteryUtils.currentTime(context));
            listener.onDateChanged(BatteryUtils.currentDateTime(context));
        }

        // ACTION_TIME_TICK reaches only receivers registered in code like this one.
        // ACTION_BATTERY_CHANGED is sticky, so the last battery intent arrives soon after
        // registering.
        context.registerReceiver(receiver, intentFilter);
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
