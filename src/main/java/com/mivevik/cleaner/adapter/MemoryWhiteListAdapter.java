/*
 * Builds the memory white-list screen. loadGroups runs from the constructor, reads every entry and
 * adds at most one group through addGroup. The group views and the pinned header are both filled
 * by bindGroup. Each child row is filled by bindChild, which a subclass can override together with
 * loadGroups to show a different list in the same layout. getHeaderState tells
 * WhiteListPinnedHeaderExpandableListView whether the header is hidden, shown or being pushed by
 * the next group, and configureHeader fades it.
 */
package com.mivevik.cleaner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.cleaner.cache.ImageLoader;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.model.IgnoreListGroupModel;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.view.WhiteListPinnedHeaderExpandableListView;
import com.mivevik.cleaner.whitelist.MemoryWhiteListDb;
import com.smarttap.allcleaner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory white list as one group of apps, with the group row also drawn as the list's pinned
 * header. A group's expand flag is its state for the list: 1 expanded, 0 collapsed.
 */
public class MemoryWhiteListAdapter extends BaseExpandableListAdapter implements
        WhiteListPinnedHeaderExpandableListView.GroupHeaderAdapter {

    /**
     * Protected so that a subclass's loadGroups and bindChild can read the context and add to
     * groups.
     */
    protected Context context;
    protected WhiteListPinnedHeaderExpandableListView listView;
    protected List<IgnoreListGroupModel> groups = new ArrayList<IgnoreListGroupModel>();

    /**
     * Because loadGroups is called here, an override runs before the subclass's own instance
     * fields are set. The compact subclass only uses static arrays.
     */
    public MemoryWhiteListAdapter(Context context, WhiteListPinnedHeaderExpandableListView listView) {
        this.context = context;
        this.listView = listView;
        loadGroups();
    }

    protected void loadGroups() {
        MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(context);
        List<JunkItem> items = db.getAllItems();
        // The entries are already in the returned list, so the database is closed straight away.
        db.close();
        addGroup(context.getString(R.string.memory_white_list), items);
    }

    /**
     * An empty or missing list adds no group.
     */
    protected void addGroup(String title, List<JunkItem> items) {
        if (items != null && items.size() > 0) {
            IgnoreListGroupModel group = new IgnoreListGroupModel();
            group.setTitle(title);
            group.setChildList(items);
            // The list shows new groups collapsed.
            group.setIsExpand(false);
            groups.add(group);
        }
    }

    /**
     * Expects entries from the memory white list to be AppProcessItem. Any other kind would fail
     * the cast. The icon is fetched by package name on ImageLoader's thread.
     */
    protected void bindChild(JunkItem junkItem, ImageView iconView, TextView titleView) {
        AppProcessItem item = (AppProcessItem) junkItem;
        titleView.setText(item.getLabel());
        ImageLoader.getInstance().load(iconView, item.getPackageName(),
                ImageLoader.ImageSource.INSTALLED_APK);
    }

    /**
     * Used for both group rows and the pinned header, so the two always show the same title and
     * count.
     */
    private void bindGroup(View view, int groupPosition) {
        IgnoreListGroupModel group = groups.get(groupPosition);
        ((TextView) view.findViewById(R.id.group_title_tv)).setText(group.getTitle());
        ((TextView) view.findViewById(R.id.child_count_tv)).setText("" + group.getChildCount());
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no view to reuse. A reused row is refilled by bindGroup.
            convertView = LayoutInflater.from(context).inflate(R.layout.memory_white_list_group_item, parent, false);
        }
        bindGroup(convertView, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The button is hidden only at inflation, and every reused row came from this
            // inflation, so the button stays hidden.
            convertView = LayoutInflater.from(context).inflate(R.layout.ignore_list_child_item, parent, false);
            // These screens only list the entries; removing is done in IgnoreListActivity.
            convertView.findViewById(R.id.item_remove_btn).setVisibility(View.GONE);
        }
        // Goes through bindChild so that the subclass's version fills the row.
        bindChild((JunkItem) getChild(groupPosition, childPosition),
                (ImageView) convertView.findViewById(R.id.ignore_item_image),
                (TextView) convertView.findViewById(R.id.item_title_tv));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        bindGroup(header, groupPosition);
        // alpha arrives in the range 0 to 255 and View alpha uses 0 to 1, so 128 gives about 0.5.
        header.setAlpha(alpha / 255f);
    }

    /**
     * 0 (gone) over a collapsed group row, 2 (pushed up) on a group's last child, else 1.
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // A position outside the groups, for example -1 when the list is empty, hides the header.
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        // The last-child test comes first. Example: in a group of 3 children, child 2 gives 2, so
        // the header is pushed. addGroup never adds an empty group, so a group row at -1 never
        // matches this test.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            return 2;
        }
        // The group row itself, at -1, hides the header only when collapsed. An expanded group row
        // falls through to 1.
        if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getGroupState(int groupPosition) {
        return groups.get(groupPosition).isExpand() ? 1 : 0;
    }

    @Override
    public void setGroupState(int groupPosition, int state) {
        // Only 1 expands. Any other value collapses the group.
        groups.get(groupPosition).setIsExpand(state == 1);
    }
}
