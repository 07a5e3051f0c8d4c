/*
 * Checks the clean-up reminder notification the application posts from onCreate once its stored
 * reminder time is old enough. startHalfAnHourLater moves the device clock on by 30 minutes and
 * restarts the application. Posted notifications are counted through the notification manager's
 * shadow. One test follows the notification's click to the home screen and on to the clean screen;
 * the other switches reminders off in the settings screen.
 */
package com.mivevik.cleaner.receiver;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.activity.FragmentLoaderActivity;
import com.mivevik.cleaner.activity.MainActivityStart;
import com.mivevik.cleaner.activity.SettingActivity;
import com.mivevik.cleaner.util.DeviceUtils;
import com.smarttap.allcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {

    private final SecurityApplication app = (SecurityApplication) RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notices =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Starts the app again half an hour (device clock) after the reminder time it stored last. */
    private void startHalfAnHourLater() {
        // Idling for a duration also moves Robolectric's clock forward, so the restart sees 30
        // more minutes since the stored time.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        app.onCreate();
    }

    @Test
    public void oldReminderTimePostsOneReminderWhoseClickOpensTheCleanScreen() throws Exception {
        startHalfAnHourLater();
        assertEquals(1, notices.size());
        // Sending the content intent starts the activity it wraps; after the idle the notification
        // is expected to be gone.
        notices.getAllNotifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(0, notices.size());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityStart.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("notice_intent", 0));
        // Storage allowed and the update check done just now, so the home screen asks for neither.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceUtils.saveUpdateTime(app, new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
        Activity home = Robolectric.buildActivity(MainActivityStart.class, main).setup().get();
        assertEquals(FragmentLoaderActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A start right after the reminder posts none.
        app.onCreate();
        // No time passed since the last start, so this start posts nothing.
        assertEquals(0, notices.size());
    }

    @Test
    public void settingsSwitchOffClosesTheReminderAndStopsIt() {
        startHalfAnHourLater();
        assertEquals(1, notices.size());
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.ac_setting_app_notice).performClick();
        assertEquals(0, notices.size());
        // The next restart half an hour on still posts nothing, so the switch stops later
        // reminders and not only the one shown.
        startHalfAnHourLater();
        assertEquals(0, notices.size());
    }
}
