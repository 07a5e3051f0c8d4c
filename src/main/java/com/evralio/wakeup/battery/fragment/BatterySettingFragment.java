/*
 * Shows a preference screen with one lock switch, hides the host activity's main content while
 * open, and turns the app lock on or off from the switch when it closes. show() puts the fragment
 * on the back stack, and the back button pops it through closeSettings. The switch follows the
 * stored lock value through a preference listener that is registered in onCreate and removed in
 * onDestroy.
 */
package com.evralio.wakeup.battery.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evralio.wakeup.lock.AppLockHelper;
import com.evralio.wakeup.battery.activity.BatteryActivity;
import com.evralio.wakeup.battery.support.PrefsUtils;
import com.evralio.wakeup.battery.view.FixedSwitchPreference;
import com.mivevik.cleaner.SecurityApplication;
import com.smarttap.allcleaner.R;

public class BatterySettingFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private FixedSwitchPreference lockPreference;

    /**
     * Reads the switch's current checked state, enables or disables the lock to match, then
     * refreshes it. It runs both in closeSettings and in onDestroy, so a back-button close applies
     * the setting twice.
     */
    private void applyLockSetting() {
        if (lockPreference.isChecked()) {
            AppLockHelper.enableLock(SecurityApplication.getInstance());
        } else {
            AppLockHelper.disableLock(SecurityApplication.getInstance());
        }
        AppLockHelper.refreshLock(SecurityApplication.getInstance());
    }

    /**
     * Replaces whatever sits in container and adds the step to the back stack. closeSettings
     * depends on this, because it acts only when the back stack count is above 0.
     */
    public static void show(FragmentManager fm, int container) {
        BatterySettingFragment fragment = new BatterySettingFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(container, fragment, "lock setting");
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Only a BatteryActivity host is told to change; any other host is left as it is.
     */
    private void setMainContentVisible(boolean visible) {
        if (getActivity() instanceof BatteryActivity) {
            BatteryActivity activity = (BatteryActivity) getActivity();
            activity.setMainContentVisible(visible);
        }
    }

    private void closeSettings() {
        FragmentManager fm = getFragmentManager();
        // With an empty back stack the button does nothing, and the lock is then applied only in
        // onDestroy.
        if (fm.getBackStackEntryCount() > 0) {
            applyLockSetting();
            fm.popBackStack();
            setMainContentVisible(true);
        }
    }

    @Override
    public void onClick(View view) {
        closeSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PreferenceManager manager = getPreferenceManager();
        addPreferencesFromResource(R.xml.battery_setting_preferences);

        // The key must match the one in battery_setting_preferences and the one checked in
        // onSharedPreferenceChanged. The cast fails if the XML declares another preference type.
        lockPreference = (FixedSwitchPreference) manager.findPreference("settings_battery_lock_key");
        // The starting state comes from PrefsUtils storage, not from the preference's own saved
        // value.
        lockPreference.setChecked(PrefsUtils.isBatteryLockStored(getActivity()));

        // The content is hidden here and shown again in closeSettings and onDestroy.
        setMainContentVisible(false);

        // set listener
        PrefsUtils.getPrefs(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.battery_layout_preference, container, false);
        ((ImageButton) view.findViewById(R.id.title_back)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        applyLockSetting();
        setMainContentVisible(true);
        // Removes the listener registered in onCreate.
        PrefsUtils.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("settings_battery_lock_key")) {
            // Skips callbacks that arrive before onCreate has set the field or after the fragment
            // has lost its activity.
            if (lockPreference != null && getActivity() != null) {
                lockPreference.setChecked(PrefsUtils.isBatteryLockStored(getActivity()));
            }
        }
    }
}
