/*
 * Keeps the static inCall flag from phone-state broadcasts: RINGING or OFFHOOK sets it, IDLE
 * clears it, and any other or missing state leaves it as it is.
 */
package com.evralio.wakeup.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneCallReceiver extends BroadcastReceiver {
    /**
     * Being static, the flag outlives any single receiver instance, and it starts false in each
     * new process.
     */
    public static boolean inCall = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (!inCall && TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            inCall = true;
        } else if (!inCall && TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            inCall = true;
        } else if (inCall && TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            inCall = false;
        }
    }
}
