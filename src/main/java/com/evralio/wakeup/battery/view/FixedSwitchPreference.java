/*
 * A two-state preference that ties its checked state to the switch widget in its row layout. It
 * reads summary and switch texts from attributes and restyles the title, summary and icon frame on
 * every bind. The platform's private syncSummaryView is found once by reflection and called on
 * each bind so the summary follows the checked state. Taps on the switch go through
 * callChangeListener, which can refuse them and flip the switch back.
 */
package com.evralio.wakeup.battery.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarttap.allcleaner.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FixedSwitchPreference extends TwoStatePreference {
    /**
     * Stays null when the platform class has no such method, and onBindView then skips the summary
     * sync.
     */
    private static Method syncSummaryMethod;

    static {
        try {
            // getDeclaredMethod also finds private methods, and setAccessible lets this class call
            // it. The lookup runs once per class load.
            syncSummaryMethod = TwoStatePreference.class.getDeclaredMethod("syncSummaryView", new Class[]{View.class});
            syncSummaryMethod.setAccessible(true);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
            syncSummaryMethod = null;
        }
    }

    private final CheckedChangeListener checkedListener = new CheckedChangeListener();
    private CharSequence textOn;
    private CharSequence textOff;

    public FixedSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr, 0);
    }

    public FixedSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
    }

    public FixedSwitchPreference(Context context) {
        super(context);
        loadAttributes(context, null, 0, 0);
    }

    @TargetApi(21)
    public FixedSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Indices 0 to 4 must follow the attribute order of R.styleable.FixedSwitchPreference. A
     * missing string attribute yields null, and the boolean defaults to false.
     */
    public void loadAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FixedSwitchPreference, defStyle, defStyleRes);

        setSummaryOn(array.getString(0)); // summaryOn
        setSummaryOff(array.getString(1)); // summaryOff
        setSwitchTextOn(array.getString(2));
        setSwitchTextOff(array.getString(3));
        setDisableDependentsState(array.getBoolean(4, false));

        array.recycle();
    }

    public void setSwitchTextOn(CharSequence textOn) {
        this.textOn = textOn;
        // notifyChanged makes the row bind again, so the new text appears.
        notifyChanged();
    }

    public void setSwitchTextOff(CharSequence textOff) {
        this.textOff = textOff;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View switchView = view.findViewById(R.id.switchWidget);
        if (switchView != null && switchView instanceof Checkable) {
            // The listener is removed before setChecked so that copying the preference's state
            // into the widget does not fire checkedListener and call callChangeListener again. It
            // is attached again below. A Checkable that is not a LauncherSwitch gets no listener.
            if (switchView instanceof LauncherSwitch) {
                ((LauncherSwitch) switchView).setOnCheckedChangeListener(null);
            }
            ((Checkable) switchView).setChecked(this.isChecked());
            if (switchView instanceof LauncherSwitch) {
                LauncherSwitch launcherSwitch = (LauncherSwitch) switchView;
                launcherSwitch.setTextOn(textOn);
                launcherSwitch.setTextOff(textOff);
                launcherSwitch.setOnCheckedChangeListener(checkedListener);
            }
        }
        if (syncSummaryMethod != null) {
            try {
                // Failures are only printed, and binding goes on.
                syncSummaryMethod.invoke(this, view);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
        }

        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(getContext().getResources().getColor(android.R.color.white));
        }

        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            summaryView.setTextColor(getContext().getResources().getColor(R.color.settings_summary_color));
        }

        // The platform's icon_frame id is looked up by name at run time, and the frame is changed
        // only when a view is found.
        LinearLayout frame = (LinearLayout) view.findViewById(Resources.getSystem().getIdentifier("icon_frame", "id", "android"));
        if (frame != null) {
            frame.setMinimumWidth(0);

            frame.setGravity(Gravity.CENTER);
            // These padding values are raw pixels, not density-scaled.
            frame.setPadding(10, 0, 45, 0);
        }
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // If the change is refused, the widget is set back. That fires this method again with
            // the original value, and accepting it leaves the preference unchanged because it
            // already holds that value.
            if (callChangeListener(isChecked)) {
                setChecked(isChecked);
            } else {
                buttonView.setChecked(!isChecked);
            }
        }
    }
}
