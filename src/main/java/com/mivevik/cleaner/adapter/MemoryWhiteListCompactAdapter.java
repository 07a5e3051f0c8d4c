/*
 * Shows the junk white list with the base adapter's screen. loadGroups sorts every stored entry
 * into one group per class in KINDS, and addGroup drops the empty groups. bindChild takes the icon
 * from the matching kind instead of loading an app icon, and it never calls the base bindChild
 * with its AppProcessItem cast.
 */
package com.mivevik.cleaner.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.ad.AdItem;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderJunk;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailItem;
import com.mivevik.cleaner.view.WhiteListPinnedHeaderExpandableListView;
import com.mivevik.cleaner.whitelist.WhiteListDb;
import com.smarttap.allcleaner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The junk white list in the memory list's form: one group per kind of entry, in the order of
 * IgnoreListActivity, each row showing the stored label and the kind's icon.
 */
public class MemoryWhiteListCompactAdapter extends MemoryWhiteListAdapter {

    /**
     * KINDS, TITLES and ICONS are parallel: the same index gives a kind, its group title and its
     * row icon, and the index order is the group order.
     */
    private static final Class<?>[] KINDS = {SdCacheGroup.class, ApkInfo.class, ResidualJunk.class,
            AdItem.class, EmptyFolderJunk.class, ThumbnailItem.class};
    /**
     * Must keep the same length and order as KINDS.
     */
    private static final int[] TITLES = {R.string.cache, R.string.useless_apk_title, R.string.unistall_residual,
            R.string.ad_junk, R.string.empty_folder, R.string.gallery_thumbnails};
    /**
     * Must keep the same length and order as KINDS.
     */
    private static final int[] ICONS = {R.drawable.icon_bg_system, R.drawable.icon_bg_app, R.drawable.icon_bg_remnants,
            R.drawable.icon_bg_ad, R.drawable.icon_bg_folder, R.drawable.icon_bg_pic};

    public MemoryWhiteListCompactAdapter(Context context, WhiteListPinnedHeaderExpandableListView listView) {
        super(context, listView);
    }

    @Override
    protected void loadGroups() {
        WhiteListDb db = WhiteListDb.getInstance(context);
        List<JunkItem> items = db.getAllItems();
        db.close();
        // A null result leaves the list with no groups.
        if (items == null) {
            return;
        }
        // Every entry is tested against every kind. An entry matching none is not shown, and one
        // that is an instance of two kinds appears in both groups.
        for (int i = 0; i < KINDS.length; i++) {
            List<JunkItem> kindItems = new ArrayList<JunkItem>();
            for (JunkItem item : items) {
                if (KINDS[i].isInstance(item)) {
                    kindItems.add(item);
                }
            }
            addGroup(context.getString(TITLES[i]), kindItems);
        }
    }

    /**
     * The label column comes back as the item's path, or as the cache item's name for a cache
     * entry.
     */
    @Override
    protected void bindChild(JunkItem junkItem, ImageView iconView, TextView titleView) {
        // The loop does not stop at a match, so if several kinds match, the last one's icon is
        // used.
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i].isInstance(junkItem)) {
                iconView.setImageResource(ICONS[i]);
            }
        }
        if (junkItem instanceof SdCacheGroup) {
            // Expects at least one item in the cache group, since the label is taken from the
            // first.
            titleView.setText(((SdCacheGroup) junkItem).getItems().get(0).itemName);
        } else {
            titleView.setText(junkItem.getPath());
        }
    }
}
