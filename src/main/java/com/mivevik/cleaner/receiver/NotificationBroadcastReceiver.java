/*
 * Handles both taps on the reminder and its dismissal. It always cancels the notification whose id
 * is in the type extra, falling back to 1010 when the extra is absent. Only the clicked action
 * goes on to open the main screen in clean mode.
 */
package com.mivevik.cleaner.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivevik.cleaner.activity.MainActivityStart;

/**
 * Gets the click and delete intents of the clean reminder that SecurityApplication posts; the
 * extra "type" is the reminder's notification id.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder is built without auto-cancel, so it is closed here on click and on delete.
		manager.cancel(intent.getIntExtra("type", 1010));
		// Delete intents carry a different action, so they stop after the cancel.
		if ("notification_clicked".equals(intent.getAction())) {
			// MainActivityStart opens the clean screen for notice_intent 1. CLEAR_TOP makes a
			// running MainActivityStart start again, since it reads the extra only in onCreate.
			Intent main = new Intent(context, MainActivityStart.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main.putExtra("notice_intent", 1);
			context.startActivity(main);
		}
	}
}
