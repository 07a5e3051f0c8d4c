/*
 * Exercises the white-list screens: the row screen, which opens the junk or the memory mode of
 * IgnoreListActivity, and the screen that adds installed apps to the memory list. It also covers
 * removal from both lists, checking the results in MemoryWhiteListDb and WhiteListDb. The screens
 * load on plain threads, so helpers here join those threads and drain the main looper before
 * assertions read list views. Every database instance taken is closed after use.
 */
package com.mivevik.cleaner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.view.WhiteListPinnedHeaderExpandableListView;
import com.mivevik.cleaner.whitelist.MemoryWhiteListDb;
import com.mivevik.cleaner.whitelist.WhiteListDb;
import com.smarttap.allcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Waits for the plain threads the screens start, then runs what they posted to the main thread. */
    private static void joinScreenThreads() throws InterruptedException {
        // Threads are picked by the package of their class, so only Thread subclasses declared in
        // the activity package are waited for, each up to 10 seconds; one still running after that
        // is left alone and the test goes on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.mivevik.cleaner.activity.")) {
                thread.join(10000);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every stored item is cast to AppProcessItem, so this read only works while the memory list
     * holds that type alone.
     */
    private List<String> memoryWhiteList() {
        List<String> packages = new ArrayList<>();
        MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(app);
        for (JunkItem item : db.getAllItems()) {
            packages.add(((AppProcessItem) item).getPackageName());
        }
        db.close();
        return packages;
    }

    /**
     * Idling after setup runs what the lifecycle callbacks posted, but not work on background
     * threads, which joinScreenThreads covers.
     */
    private Activity open(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void rowsOpenTheirModesAndMemoryModeAddsAnInstalledApp() throws Exception {
        // One labelled package is installed, so the add screen's list has exactly one known row to
        // find.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);

        Activity rows = open(WhiteListActivity.class, null);
        rows.findViewById(R.id.activity_whitelist_rubbish).performClick();
        Activity junk = open(IgnoreListActivity.class, shadowOf(rows).getNextStartedActivity());
        assertEquals(app.getString(R.string.rubbish_white_list), ((TextView) junk.findViewById(R.id.titleTextView)).getText());
        // The right title button, used below to add apps, must be hidden in junk mode and shown in
        // memory mode.
        assertEquals(View.GONE, junk.findViewById(R.id.title_right_btn).getVisibility());
        rows.findViewById(R.id.activity_whitelist_memory).performClick();
        Activity memory = open(IgnoreListActivity.class, shadowOf(rows).getNextStartedActivity());
        assertEquals(app.getString(R.string.memory_white_list), ((TextView) memory.findViewById(R.id.titleTextView)).getText());
        assertEquals(View.VISIBLE, memory.findViewById(R.id.title_right_btn).getVisibility());

        memory.findViewById(R.id.title_right_btn).performClick();
        // The add screen is started for a result; the request is kept so its intent can be handed
        // back to the memory screen later.
        ShadowActivity.IntentForResult request = shadowOf(memory).getNextStartedActivityForResult();
        Activity add = open(AddWhiteListActivity.class, request.intent);
        joinScreenThreads();
        ListView apps = (ListView) add.findViewById(R.id.memory_listview);
        assertEquals(1, apps.getCount());
        assertEquals("Notes", ((TextView) apps.getChildAt(0).findViewById(R.id.item_title_tv)).getText());
        // On the add screen this row button puts the app on the memory list; the main looper is
        // drained before the database is read.
        apps.getChildAt(0).findViewById(R.id.item_remove_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(memoryWhiteList().contains("com.example.notes"));

        // The add screen's result code is returned through receiveResult, after which the memory
        // screen's list must show the new app at child 1.
        shadowOf(memory).receiveResult(request.intent, shadowOf(add).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) memory.findViewById(R.id.ignore_listview);
        assertEquals("Notes", ((TextView) list.getChildAt(1).findViewById(R.id.item_title_tv)).getText());
    }

    @Test
    public void removeButtonTakesItemsOffBothLists() throws Exception {
        // One entry is seeded in each store, so in both modes the row at child 1 is the one
        // removed, and the empty layout showing afterwards proves the list held nothing else.
        AppProcessItem app1 = new AppProcessItem();
        app1.setPackageName("com.example.notes");
        MemoryWhiteListDb memoryDb = MemoryWhiteListDb.getInstance(app);
        memoryDb.addItem(app1);
        memoryDb.close();
        ResidualJunk residual = new ResidualJunk();
        residual.setTitle("/sdcard/oldapp");
        WhiteListDb junkDb = WhiteListDb.getInstance(app);
        junkDb.insertItem(residual);
        junkDb.close();

        // Memory mode runs first, then junk mode, each on a fresh screen chosen by the
        // IS_MEMORY_IGNORE_LIST extra.
        for (boolean memoryMode : new boolean[]{true, false}) {
            Activity list = open(IgnoreListActivity.class, new Intent().putExtra("IS_MEMORY_IGNORE_LIST", memoryMode));
            ((ListView) list.findViewById(R.id.ignore_listview)).getChildAt(1).findViewById(R.id.item_remove_btn).performClick();
            assertEquals(View.VISIBLE, list.findViewById(R.id.empty_ignore_list_layout).getVisibility());
        }
        // Screen threads are joined before the stores are read, so the reads see whatever those
        // threads wrote.
        joinScreenThreads();
        assertTrue(memoryWhiteList().isEmpty());
        junkDb = WhiteListDb.getInstance(app);
        assertTrue(junkDb.getAllItems().isEmpty());
        junkDb.close();
    }

    @Test
    public void whiteListViewLaysOutBeforeItsAdapterIsSet() {
        // No adapter is ever set; measuring and laying out at exactly 100 by 100 must neither
        // throw nor create a child.
        WhiteListPinnedHeaderExpandableListView list = new WhiteListPinnedHeaderExpandableListView(app);
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        assertEquals(0, list.getChildCount());
    }
}
