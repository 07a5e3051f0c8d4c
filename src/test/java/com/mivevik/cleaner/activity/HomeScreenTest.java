/*
 * Drives the home activity that AppStart.launch starts and follows where its controls lead: title,
 * popup menu, gift icon, rating dialog, back key and permission answer. Tests read the intents the
 * shadow activity records instead of really starting screens. When a follow-on screen must be
 * checked, they build it from such an intent. State shared between launches lives in preferences
 * and static fields, which the tests set explicitly before launching. The @Before step stamps the
 * last update check with the current time, which every launch here depends on.
 */
package com.mivevik.cleaner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivevik.cleaner.AppStart;
import com.mivevik.cleaner.util.DeviceUtils;
import com.mivevik.cleaner.util.PrefsUtils;
import com.mivevik.cleaner.view.SmileBar;
import com.smarttap.allcleaner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noUpdateCheckOnLaunch() {
        // The last update check was just now, so the launch starts none (it would go to the network).
        DeviceUtils.saveUpdateTime(app, new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
    }

    @Test
    public void titleAndMenuItemsOpenWhatTheyName() throws Exception {
        Activity home = AppStart.launch();
        ShadowActivity shadow = shadowOf(home);
        // Drops the intents recorded during launch, so the next one read belongs to the title
        // click.
        shadow.clearNextStartedActivities();
        home.findViewById(R.id.activity_main_selected_tv).performClick();
        assertEquals(FragmentLoaderActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Mobile network info is set to null so the update item finds no network and answers with
        // a toast instead of starting a screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        int[] items = {R.id.popup_menu_white_list, R.id.popup_menu_share, R.id.popup_menu_comment,
                R.id.popup_menu_feedback_us, R.id.popup_menu_setting_us, R.id.popup_menu_about_us, R.id.popup_menu_update};
        List<Intent> started = new ArrayList<>();
        // The menu is opened anew from the title button for each item, then the item in the latest
        // popup window is clicked and the next started intent recorded; a click that starts
        // nothing records null, which the update item relies on, and indices 0 to 6 follow the
        // order of items.
        for (int item : items) {
            home.findViewById(R.id.title_right_btn).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
            started.add(shadow.getNextStartedActivity());
        }
        String pkg = home.getPackageName();
        assertEquals(WhiteListActivity.class.getName(), started.get(0).getComponent().getClassName());
        // Share and feedback start wrapping intents whose real intent sits in EXTRA_INTENT.
        Intent share = started.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + pkg));
        assertEquals("market://details?id=" + pkg, started.get(2).getDataString());
        Intent mail = started.get(3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(SettingActivity.class.getName(), started.get(4).getComponent().getClassName());
        // The update check opens no screen; without a network it says so.
        assertNull(started.get(6));
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        // The about screen is built from the intent the menu recorded, so it gets whatever extras
        // the menu attached.
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, started.get(5)).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.action_aboutus_facebook).performClick();
        Intent facebook = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.facebook.com", facebook.getDataString());
        about.findViewById(R.id.action_aboutus_terms).performClick();
        // The shadow WebView keeps the last URL loaded, which shows which page the terms screen
        // opened.
        Activity terms = Robolectric.buildActivity(PrivacytermsActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("https://www.docs-host.example/static/app/terms.html",
                shadowOf((WebView) terms.findViewById(R.id.privacyterms_wv)).getLastLoadedUrl());
    }

    @Test
    public void giftIconOpensBalloonsWithoutAdAndATapClosesAndStopsThem() throws Exception {
        // Frames only as the clock is moved: the balloons' animations would otherwise never let idling end.
        ShadowChoreographer.setPaused(true);
        Activity home = AppStart.launch();
        home.findViewById(R.id.title_right_sc).performClick();
        ActivityController<PaintedEggshellActivity> screen =
                Robolectric.buildActivity(PaintedEggshellActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Activity gift = screen.get();
        // Balloons start after 100 ms; the ad is asked for at 500 ms and the stand-in has none.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ViewGroup balloons = (ViewGroup) gift.findViewById(R.id.activity_gc_main_sclll);
        assertTrue(balloons.getChildCount() > 0);
        // An ad container left GONE means no ad was placed.
        assertEquals(View.GONE, gift.findViewById(R.id.ad_ll).getVisibility());
        balloons.performClick();
        assertTrue(gift.isFinishing());
        // The balloon count is taken after the tap, and the lifecycle is then ended; a further
        // second of main-looper time must add no balloons, showing that nothing keeps adding them
        // after destroy.
        int left = balloons.getChildCount();
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(left, balloons.getChildCount());
    }

    @Test
    public void ratingPromptAfterACleanClosesOrOpensTheStore() throws Exception {
        // is_clean_back with a nonzero clean_junks (1 << 20, one MiB) makes the launch show the
        // rating prompt; both are set again before the second launch so it finds them too.
        PrefsUtils.putValue(app, "is_clean_back", true);
        PrefsUtils.putValue(app, "clean_junks", 1 << 20);
        AppStart.launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // next closes the prompt without anything else; ok, in the second round, closes it and
        // opens the store page for this package.
        prompt.findViewById(R.id.next).performClick();
        assertFalse(prompt.isShowing());

        PrefsUtils.putValue(app, "is_clean_back", true);
        PrefsUtils.putValue(app, "clean_junks", 1 << 20);
        Activity home = AppStart.launch();
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.ok).performClick();
        assertFalse(prompt.isShowing());
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingBarMadeInCodeMeasuresAndDrawsItsStars() {
        // Built from a context alone, with no XML attributes; measure(0, 0) passes UNSPECIFIED
        // specs, so the size comes from the bar's own defaults.
        SmileBar bar = new SmileBar(app);
        bar.setRating(3);
        bar.measure(0, 0);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        bar.draw(new Canvas(Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(bar.getMeasuredWidth() > 0);
    }

    @Test
    public void firstLaunchShortcutOncePermissionResultHandledSingleBackToasts() throws Exception {
        // exitPending is static, so it is cleared first; state left by another test would
        // otherwise change what the back press does.
        ReflectionHelpers.setStaticField(MainActivityStart.class, "exitPending", false);
        Activity home = AppStart.launch();
        // The second launch must not send the shortcut broadcast again, so exactly one
        // INSTALL_SHORTCUT intent is expected across both launches.
        AppStart.launch();
        int shortcuts = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcuts += "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(1, shortcuts);
        // The shortcut has its own flag: the reminder switch in the settings stays on.
        assertTrue(Robolectric.buildActivity(SettingActivity.class).setup().get().noticeSwitch.isChecked());

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.the_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // Storage refused: the answer comes back under the code that was sent and closes the screen.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(home.isFinishing());
    }
}
