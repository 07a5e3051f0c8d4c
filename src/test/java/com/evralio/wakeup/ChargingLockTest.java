/*
 * Robolectric tests of the charging screen that WakeupService opens. Setup launches the app,
 * checks that it asked for WakeupService, then creates and starts that service and clears earlier
 * activity starts. The charge helper sets a sticky battery state, sends one broadcast and idles
 * the main looper, so the service's receivers have run before the next started activity is read.
 * The tests cover plugging in and turning the lock off, screen-off and phone calls, and how long
 * the background animation lives.
 */
package com.evralio.wakeup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.wakeup.battery.activity.BatteryActivity;
import com.evralio.wakeup.battery.receiver.PhoneCallReceiver;
import com.evralio.wakeup.battery.support.PrefsUtils;
import com.evralio.wakeup.battery.view.CircleProgressView;
import com.evralio.wakeup.battery.view.ColorRelativeLayout;
import com.evralio.wakeup.service.WakeupService;
import com.mivevik.cleaner.AppStart;
import com.smarttap.allcleaner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargingLockTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void startService() throws Exception {
        // inCall is static and outlives a test, so a ringing state left over from an earlier test
        // would block charging screens here.
        PhoneCallReceiver.inCall = false;
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        AppStart.launch();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(WakeupService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // recorded intent and given one start command with startId 1.
        Robolectric.buildService(WakeupService.class, started).create().startCommand(0, 1);
        // Drops whatever the launch opened, so the next started activity is one caused by the
        // test's own broadcast.
        shadowApp.clearNextStartedActivities();
    }

    /** Sets the sticky battery state and sends the given broadcast; returns the activity it opened, if any. */
    private Intent charge(int level, int plugged, String action) {
        // The broadcast is sticky, so a later read of the battery state finds it; scale 100 makes
        // the level a percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper; without idling, the receivers would not
        // have run yet.
        ShadowLooper.idleMainLooper();
        // Returns null when nothing was started, and each call also consumes the entry it returns.
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void chargerOpensChargingScreenUntilLockTurnedOff() {
        Intent opened = charge(40, BatteryManager.BATTERY_PLUGGED_AC, Intent.ACTION_POWER_CONNECTED);
        assertEquals(BatteryActivity.class.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(BatteryActivity.class, opened).setup().get();
        // The gauge must show the level from the sticky broadcast.
        assertEquals(40f, ((CircleProgressView) screen.findViewById(R.id.battery_progress)).getProgress(), 0f);
        // AC from 40 %: (0 s uptime + 3967350) / (40 + 50) * 60 / 1000 = 2644 s, 44 minutes.
        assertEquals(screen.getString(R.string.battery_full_time_start_text) + " "
                        + screen.getResources().getQuantityString(R.plurals.battery_full_time_minute, 44, 44),
                ((TextView) screen.findViewById(R.id.battery_charge_time)).getText().toString());

        // The settings button adds a fragment tagged "lock setting". Its first list row is the
        // lock switch, and clicking it leaves the switch unchecked.
        screen.findViewById(R.id.battery_settings).performClick();
        ShadowLooper.idleMainLooper();
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentByTag("lock setting");
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(((TwoStatePreference) settings.findPreference("settings_battery_lock_key")).isChecked());
        // After the back press, the stored setting must be off and WakeupService must have been
        // stopped.
        settings.getView().findViewById(R.id.title_back).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PrefsUtils.isBatteryLockEnabled(app));
        assertEquals(WakeupService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        // The app's next start runs the service again, which then must still open nothing.
        assertNull(charge(40, BatteryManager.BATTERY_PLUGGED_AC, Intent.ACTION_POWER_CONNECTED));
    }

    @Test
    public void screenOffWhileChargingOpensScreenButNotInCall() {
        // Screen-off with plugged 0, on battery, opens nothing, while the same broadcast on USB
        // opens the charging screen.
        assertNull(charge(50, 0, Intent.ACTION_SCREEN_OFF));
        assertEquals(BatteryActivity.class.getName(),
                charge(50, BatteryManager.BATTERY_PLUGGED_USB, Intent.ACTION_SCREEN_OFF).getComponent().getClassName());

        // A ringing state marks a call, so plugging in opens nothing; once the state is back to
        // idle, the same plug-in opens the screen.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        app.sendBroadcast(ringing);
        assertNull(charge(50, BatteryManager.BATTERY_PLUGGED_AC, Intent.ACTION_POWER_CONNECTED));
        // putExtra replaces the state on the same intent object, so this sends idle.
        app.sendBroadcast(ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(BatteryActivity.class.getName(),
                charge(50, BatteryManager.BATTERY_PLUGGED_AC, Intent.ACTION_POWER_CONNECTED).getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chargingBackgroundPaintsWithoutBackgroundDrawableAndStopsWhenClosed() {
        FrameLayout parent = new FrameLayout(app);
        parent.addView(new ColorRelativeLayout(app));
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper();
        parent.draw(new Canvas(bitmap));
        // Any non-transparent pixel at the centre shows that the layout paints its own colour
        // without a background drawable.
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(50, 50));

        // Frames only as the clock is moved, so idling does not run the endless animation to its test-time end.
        ShadowChoreographer.setPaused(true);
        // Counts animators already running from earlier work, so the test checks only those the
        // screen adds.
        int running = ValueAnimator.getCurrentAnimationsCount();
        ActivityController<BatteryActivity> screen = Robolectric.buildActivity(BatteryActivity.class).setup();
        // 100 ms of frames is enough for the screen's animation to start.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(ValueAnimator.getCurrentAnimationsCount() > running);
        // Taking the screen through pause, stop and destroy must cancel its animators and bring
        // the count back down.
        screen.pause().stop().destroy();
        assertEquals(running, ValueAnimator.getCurrentAnimationsCount());
    }
}
