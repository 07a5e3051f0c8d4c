/*
 * A plain Switch subclass with only the two-argument constructor, which is the one that layout
 * inflation calls.
 */
package com.evralio.wakeup.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The switch in FixedSwitchPreference's widget layout (@id/switchWidget).
 */
public class LauncherSwitch extends Switch {

    public LauncherSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
