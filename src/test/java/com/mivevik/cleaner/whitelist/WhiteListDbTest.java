/*
 * Checks that WhiteListDb keeps a single row for a cache item ignored twice, by counting
 * "style_cache" rows before and after two identical inserts.
 */
package com.mivevik.cleaner.whitelist;

import com.mivevik.cleaner.junk.cache.SdCacheGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WhiteListDbTest {

    @Test
    public void cacheItemIgnoredTwiceIsStoredOnce() {
        WhiteListDb db = WhiteListDb.getInstance(RuntimeEnvironment.getApplication());
        // Counting first keeps the test independent of rows already stored.
        int before = db.queryByStyle("style_cache").size();
        SdCacheGroup.SdCacheItem item = new SdCacheGroup.SdCacheItem();
        item.cachePath = "/sdcard/Android/data/com.facebook.katana/cache";
        item.itemName = "Images";
        for (int i = 0; i < 2; i++) {
            db.insertCacheItem("com.facebook.katana", "Facebook", item);
        }
        // Two inserts with the same package, name and item must add exactly one row.
        assertEquals(before + 1, db.queryByStyle("style_cache").size());
        db.close();
    }
}
