/*
 * Robolectric tests of the settings page. The lock switch writes settings_battery_lock_key to the
 * default preferences and stops or starts WakeupService to match. The quick-clean row sends a
 * launcher shortcut broadcast, and the title's left button closes the page.
 */
package com.evralio.wakeup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;

import com.evralio.wakeup.service.WakeupService;
import com.mivevik.cleaner.activity.LockCleanActicity;
import com.mivevik.cleaner.activity.SettingActivity;
import com.smarttap.allcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsLockTest {

    @Test
    public void lockSwitchSetsChargingScreenValueAndService() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SwitchCompat lock = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.ac_setting_app_lock);
        // In a fresh test environment the switch starts checked.
        assertTrue(lock.isChecked());

        lock.performClick();
        // The read defaults to true, so only a stored false passes.
        assertFalse(prefs.getBoolean("settings_battery_lock_key", true));
        assertEquals(WakeupService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // The page shows the stored value when opened again.
        lock = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.ac_setting_app_lock);
        assertFalse(lock.isChecked());

        lock.performClick();
        // The read defaults to false here, so only a stored true passes.
        assertTrue(prefs.getBoolean("settings_battery_lock_key", false));
        // Turning the lock back on must start the service again.
        assertEquals(WakeupService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void quickCleanSendsShortcutAndBackClosesPage() {
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        page.findViewById(R.id.quick_clean).performClick();
        // Entry 0 is the first broadcast sent in this test, which is the shortcut request.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
        // The shortcut's own intent must open LockCleanActicity.
        Intent shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(LockCleanActicity.class.getName(), shortcut.getComponent().getClassName());

        page.findViewById(R.id.ll_title_left).performClick();
        assertTrue(page.isFinishing());
    }
}
