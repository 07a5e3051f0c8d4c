/*
 * Shows the settings screen: a switch for the app's notice, a switch for the app lock, a button
 * that asks the launcher for a quick-clean shortcut, and a back button. onCreate first loads the
 * stored notice flag into the application singleton. initViews then reads that field, and
 * AppLockHelper, to set each switch's starting state. Every tap goes to the single onClick, which
 * dispatches on view id. Choices are written through PrefsUtils under the keys "app_notice" and
 * "app_lock".
 */
package com.mivevik.cleaner.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;

import com.evralio.wakeup.lock.AppLockHelper;
import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.util.CleanerHelper;
import com.mivevik.cleaner.util.AnalyticsUtils;
import com.mivevik.cleaner.util.PrefsUtils;
import com.mivevik.cleaner.util.ToastUtils;
import com.smarttap.allcleaner.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public View backButton;
    public SwitchCompat noticeSwitch;
    public SwitchCompat lockSwitch;
    public ImageView quickCleanButton;

    /**
     * Finds the views, sets each switch's starting state and routes every click to this activity.
     * It needs loadNoticeSetting to have run first, or the notice switch shows the field's default
     * instead of the stored value.
     */
    private void initViews() {
        backButton = findViewById(R.id.ll_title_left);
        backButton.setOnClickListener(this);
        noticeSwitch = (SwitchCompat) findViewById(R.id.ac_setting_app_notice);
        noticeSwitch.setChecked(SecurityApplication.getInstance().noticeEnabled);
        noticeSwitch.setOnClickListener(this);

        lockSwitch = (SwitchCompat) findViewById(R.id.ac_setting_app_lock);
        lockSwitch.setChecked(AppLockHelper.isAppLockEnabled(this));
        lockSwitch.setOnClickListener(this);
        quickCleanButton = (ImageView) findViewById(R.id.quick_clean);
        quickCleanButton.setOnClickListener(this);
    }

    /**
     * Copies the stored "app_notice" value into SecurityApplication's shared noticeEnabled field.
     * When nothing is stored yet the default true is used, so notices start on. onClick writes
     * only the preference, so this field takes the new value the next time this method runs.
     */
    public void loadNoticeSetting() {

        SecurityApplication.getInstance().noticeEnabled = PrefsUtils.getBoolean(this,
                "app_notice",
                true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_setting_app_lock:
                toggleAppLock();
                break;
            case R.id.ac_setting_app_notice:
                // The switch has already flipped when the click listener runs, so unchecked means
                // the user just turned notices off. The app's notification is cancelled by its id,
                // then all of this app's notifications are cancelled, and then the choice is
                // saved.
                if (!noticeSwitch.isChecked()) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(SecurityApplication.notificationId);
                    notificationManager.cancelAll();
                    PrefsUtils.putValue(this, "app_notice", false);

                } else {
                    PrefsUtils.putValue(this, "app_notice", true);
                }
                break;
            case R.id.quick_clean:
                addShortcut();
                break;
            case R.id.ll_title_left:
                finish();
                break;
        }
    }

    private void toggleAppLock() {
        // The switch has already changed when this runs, so its checked state is the user's new
        // choice. The choice is logged, saved under "app_lock" and then applied through
        // AppLockHelper.
        if (lockSwitch.isChecked()) {
            AnalyticsUtils.logEvent(this, "shezhiye_lock_open");
            PrefsUtils.putValue(this, "app_lock", true);
            AppLockHelper.enableAppLock(this);
        } else {
            AnalyticsUtils.logEvent(this, "shezhiye_lock_guan");
            PrefsUtils.putValue(this, "app_lock", false);
            AppLockHelper.disableAppLock(this);
        }
    }

    private void addShortcut() {
        // The shortcut broadcast goes out only when CleanerHelper reports no launcher shortcut
        // yet. Otherwise the tap does nothing, so repeated taps do not request duplicates.
        if (!CleanerHelper.hasLauncherShortcut(this)) {
            ToastUtils.showToast(this, getString(R.string.already_shortcut));
            sendBroadcast(CleanerHelper.createShortcutIntent(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must come before initViews, which sets the notice switch from the value loaded here.
        loadNoticeSetting();
        initViews();

    }
}
