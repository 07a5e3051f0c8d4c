/*
 * Drives the cleaner's screens under Robolectric to check both ignore lists. The first test fills
 * storage through ScanScreen and ignores each junk row with a long press and the dialog's
 * add-to-ignore-list button. It then checks that a new scan finds nothing, empties the list from
 * IgnoreListActivity, and checks that a scan lists the original rows again. The second test
 * submits one running app unticked and then ticked through CleanerManager. After each step it asks
 * PackageFilter whether the stored memory white list holds that app.
 */
package com.mivevik.cleaner.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.mivevik.cleaner.activity.IgnoreListActivity;
import com.mivevik.cleaner.junk.manager.CleanerManager;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.process.PackageFilter;
import com.mivevik.cleaner.whitelist.MemoryWhiteListDb;
import com.smarttap.allcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WhiteListScanTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void longPressedJunkIsLeftOutUntilRemovedFromTheIgnoreList() throws Exception {
        ScanScreen.install("com.facebook.katana", "Facebook", 0);
        ScanScreen.place("Android/data/com.facebook.katana/cache/img.bin", 20000);
        ScanScreen.place("Telegram/file.bin", 7000);
        FragmentActivity screen = ScanScreen.open();
        // Rows from the first scan, taken before anything is ignored, are what the last assertion
        // compares against.
        List<String> found = ScanScreen.rows(screen);
        for (String title : new String[] {"Facebook", "Telegram"}) {
            ScanScreen.row(screen, title).performLongClick();
            // The latest dialog is the one the long press has just opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.add_ignore_list_tv).performClick();
            // Settling after each tap lets the second long press act on the screen as it stands
            // after the first row was ignored.
            ScanScreen.settle();
        }
        // Nothing left to list: the scan goes straight to the result screen.
        assertEquals(View.VISIBLE, ScanScreen.open().findViewById(R.id.layout_cleaner_end).getVisibility());

        // IS_MEMORY_IGNORE_LIST is false here, to match the junk-scan ignores made above rather
        // than the memory white list of the next test.
        Activity ignored = Robolectric.buildActivity(IgnoreListActivity.class,
                new Intent().putExtra("IS_MEMORY_IGNORE_LIST", false)).setup().get();
        ListView list = ignored.findViewById(R.id.ignore_listview);
        for (int i = 0; i < 2; i++) {
            // Idling before each click lets the list redraw after the previous removal, so the
            // click lands on a current row and not a stale view.
            ShadowLooper.idleMainLooper();
            // Both rounds click the remove button at child position 1, one round for each of the
            // two rows ignored above.
            list.getChildAt(1).findViewById(R.id.item_remove_btn).performClick();
        }
        ScanScreen.settle();
        assertEquals(View.VISIBLE, ignored.findViewById(R.id.empty_ignore_list_layout).getVisibility());
        // List equality depends on order, so the new scan must give the same titles in the same
        // order as the first.
        assertEquals(found, ScanScreen.rows(ScanScreen.open()));
    }

    @Test
    public void untickedRunningAppGoesToTheListTheMemoryScanFiltersOn() throws Exception {
        // Running apps are read from /proc, the host's under Robolectric: the scanner's own filter
        // is asked instead, with the list it reads.
        AppProcessItem running = new AppProcessItem();
        running.setPackageName("com.example.game");
        // Unticked comes first, then ticked: the second round must take out the entry the first
        // put in, which a single round could not show.
        for (boolean ticked : new boolean[] {false, true}) {
            running.setSelected(ticked);
            CleanerManager.submitItem(running, ticked);
            ScanScreen.settle();
            // The database is fetched and closed in each round, so each assertion reads what was
            // stored after that submit.
            MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(app);
            // Unticked must leave the package in the list (contains is true); ticked must leave it
            // out.
            assertEquals(!ticked, new PackageFilter().containsPackage(db.getAllItems(), "com.example.game"));
            db.close();
        }
    }
}
