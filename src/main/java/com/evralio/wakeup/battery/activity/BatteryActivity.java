/*
 * Runs the charging screen. The views are looked up first, then BatteryEventMonitor is created
 * with this activity as its listener, and its onTimeChanged, onDateChanged and onBatteryChanged
 * calls write into those views. A battery intent becomes a ring percentage and a charge-time line
 * through BatteryUtils. A tap on the gear places the settings fragment in its own container, and
 * the public setMainContentVisible lets other code hide or show the main content. The monitor is
 * unregistered in onDestroy, and Home closes the screen.
 */
package com.evralio.wakeup.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evralio.wakeup.battery.fragment.BatterySettingFragment;
import com.evralio.wakeup.battery.receiver.BatteryEventListener;
import com.evralio.wakeup.battery.receiver.BatteryEventMonitor;
import com.evralio.wakeup.battery.support.AdConfig;
import com.evralio.wakeup.battery.support.BatteryUtils;
import com.evralio.wakeup.battery.support.NativeAdBanner;
import com.evralio.wakeup.battery.view.CircleProgressView;
import com.smarttap.allcleaner.R;

/**
 * Charging screen: clock, date, battery ring and the time until full, over an animated background.
 * The gear opens BatterySettingFragment over the main content.
 */
public class BatteryActivity extends Activity implements BatteryEventListener, View.OnClickListener {
    /**
     * Hidden or shown as a whole by setMainContentVisible. GONE also gives up its layout space.
     */
    private View mainContent;
    private TextView timeText;
    private TextView dateText;
    private CircleProgressView batteryProgress;
    private TextView chargeTimeText;
    private BatteryEventMonitor batteryEventMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown over the keyguard, as a lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.battery_activity);

        // These lookups must come before the monitor is created below, because the monitor calls
        // back at once and the callbacks write into these views.
        mainContent = findViewById(R.id.battery_main_content);
        timeText = (TextView) findViewById(R.id.battery_time);
        dateText = (TextView) findViewById(R.id.battery_date);
        batteryProgress = (CircleProgressView) findViewById(R.id.battery_progress);
        chargeTimeText = (TextView) findViewById(R.id.battery_charge_time);
        // This is the only view that uses this listener, so onClick does not check which view was
        // tapped.
        findViewById(R.id.battery_settings).setOnClickListener(this);

        // Pushes the time and date at once and, the battery broadcast being sticky, the battery state.
        batteryEventMonitor = new BatteryEventMonitor(this, this);

        new NativeAdBanner(this, AdConfig.adUnitId, R.id.battery_ad_container, 32).load(null);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration done in the monitor's constructor, so no receiver is left
        // pointing at a destroyed activity.
        batteryEventMonitor.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        BatterySettingFragment.show(getFragmentManager(), R.id.battery_settings_container);
    }

    public void setMainContentVisible(boolean visible) {
        mainContent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTimeChanged(String currentTime) {
        timeText.setText(currentTime);
    }

    @Override
    public void onDateChanged(String currentDateTime) {
        dateText.setText(currentDateTime);
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        // Missing extras fall back to level 0 and scale 100, which gives a zero reading rather
        // than an exception.
        int level = BatteryUtils.percentage(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        batteryProgress.setProgress(level);
        // Null, so empty, when unplugged.
        chargeTimeText.setText(BatteryUtils.getChargeTimeText(this, intent, level));
    }

    @Override
    public void onHomeKeyPressed() {
        // The screen does not stay behind after Home. While the lock is on, WakeupService opens it
        // again when power is connected or when the screen goes off while charging.
        finish();
    }
}
