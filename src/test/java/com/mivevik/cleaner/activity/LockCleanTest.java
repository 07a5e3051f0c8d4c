/*
 * Checks both ways into LockCleanActicity: the home-screen widget's button and the launcher
 * shortcut built by CleanerHelper. For each entry intent, the test sets a running-process list on
 * the ActivityManager shadow and starts the screen. It then checks the source code the screen
 * records, which package it killed, its result text, and that its delete button finishes it.
 */
package com.mivevik.cleaner.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.mivevik.cleaner.util.CleanerHelper;
import com.smarttap.allcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockCleanTest {

    @Test
    public void widgetAndShortcutOpenTheBoostThatKillsBackgroundApps() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        ShadowActivityManager processes = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // createWidget inflates the widget layout for CleanWidget; clicking its button sends the
        // widget's intent, which the application shadow records as a started activity.
        int widget = widgets.createWidget(CleanWidget.class, R.layout.widget_layout);
        widgets.getViewFor(widget).findViewById(R.id.imageButton_widget).performClick();
        // Index 0 holds the widget's intent and index 1 the shortcut's inner
        // EXTRA_SHORTCUT_INTENT, so fromSource is expected to be 0 for the widget and 2 for the
        // shortcut.
        Intent[] entries = {shadowOf(app).getNextStartedActivity(),
                CleanerHelper.createShortcutIntent(app).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)};

        for (int source = 0; source < 2; source++) {
            // A background app, then this app's own process and a system one, which are spared.
            String game = "com.example.game" + source;
            // The list is set anew each round with a differently named background app, so the kill
            // checked below must come from this round.
            processes.setProcesses(Arrays.asList(
                    new RunningAppProcessInfo(game, 4000, new String[]{game}),
                    new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()}),
                    new RunningAppProcessInfo("com.android.systemui", 4001, new String[]{"com.android.systemui"})));
            LockCleanActicity boost = Robolectric.buildActivity(LockCleanActicity.class, entries[source]).setup().get();
            assertEquals(source * 2, boost.fromSource);
            // getBackgroundPackage holds the last package passed to killBackgroundProcesses;
            // finding this round's app there shows the kills ended with it rather than with the
            // app's own or the system process.
            assertEquals(game, processes.getBackgroundPackage());
            // The first boost reports the memory freed; within 5 minutes one mostly says the phone is fast.
            String result = ((TextView) boost.findViewById(R.id.ad_text_junk)).getText().toString();
            // The second round runs right after the first, so either text may appear; both
            // patterns want a whole megabyte count followed by .00.
            assertTrue(result, result.matches(source == 0 ? "Freed \\d+\\.00MB of memory" : "Freed \\d+\\.00MB of memory|Your phone is running fast"));
            boost.findViewById(R.id.ad_delete).performClick();
            assertTrue(boost.isFinishing());
        }
    }
}
