/*
 * Callbacks through which BatteryEventMonitor passes on clock ticks, battery changes and home-key
 * presses.
 */
package com.evralio.wakeup.battery.receiver;

import android.content.Intent;

public interface BatteryEventListener {
    void onTimeChanged(String currentTime);
    void onDateChanged(String currentDateTime);
    void onBatteryChanged(Intent intent);
    void onHomeKeyPressed();

}
