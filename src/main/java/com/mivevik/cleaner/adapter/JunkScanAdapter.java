/*
 * Drives the scan-progress list with five fixed rows and no children. rowSections maps each row,
 * in scan-stage order, to its index in the section arrays, and each row takes its background,
 * icon, title and colour from there. Callers change a row's GroupInfo.state through getGroups, and
 * the row switches from spinner to done mark on its next redraw, for example after
 * notifyDataSetChanged. Because rows never have children, the pinned-header callbacks have nothing
 * to draw and stay empty.
 */
package com.mivevik.cleaner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.cleaner.view.PinnedHeaderExpandableListView;
import com.smarttap.allcleaner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list shown while scanning: one row per scan stage, in the order running apps, caches and
 * junk files, APKs, residual files, ad folders. A row spins until its state is set to 3. The
 * public arrays are also read by the result list for its section headers.
 */
public class JunkScanAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {

	// Indexed by result section: memory, junk files, residual files, APKs, ad folders.
	public static int[] groupBackgrounds = {R.drawable.scan_group_bg_memory, R.drawable.scan_group_bg_junk,
			R.drawable.scan_group_bg_residual, R.drawable.scan_group_bg_apk, R.drawable.scan_group_bg_ad};

	/**
	 * Same section order as groupBackgrounds. Example: row 2, the APK stage, maps to section 3 and
	 * gets useless_apk_title.
	 */
	public static int[] groupTitles = {R.string.memory_clean, R.string.junk_files, R.string.unistall_residual,
			R.string.useless_apk_title, R.string.ad_junk};

	/**
	 * One entry per section. All five are currently the same colour.
	 */
	public static int[] groupTextColors = {R.color.color_df000000, R.color.color_df000000, R.color.color_df000000,
			R.color.color_df000000, R.color.color_df000000};

	/**
	 * Indexed by section like the public arrays, not by row.
	 */
	private static int[] groupIcons = {R.drawable.icon_clean_acceleration_phone, R.drawable.icon_clean_cache_files,
			R.drawable.icon_clean_remnants, R.drawable.icon_clean_installation_package, R.drawable.icon_clean_ad};

	// The rows follow the scan stages (memory, junk files, APKs, residual files, ad folders); this
	// gives each row's section.
	private static int[] rowSections = {0, 1, 3, 2, 4};

	/**
	 * state starts at 0, so every row spins until its stage sets it to 3.
	 */
	public static class GroupInfo {
		// 3 = stage finished
		public int state;
	}

	/**
	 * Holds one entry per row, created in the constructor. The list is never resized, so its
	 * length always matches rowSections.
	 */
	private List<GroupInfo> groups = new ArrayList<GroupInfo>();

	public JunkScanAdapter() {
		for (int i = 0; i < rowSections.length; i++) {
			groups.add(new GroupInfo());
		}
	}

	/**
	 * Returns the live list rather than a copy, so writes to state show up on the next redraw.
	 */
	public List<GroupInfo> getGroups() {
		return groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With no children, getChildView and getChild are never asked for a real view or item.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_group_item, parent, false);
		}
		// Example: row 3, the residual stage, gives section 2, so the background, icon, title and
		// colour are each taken from index 2.
		int section = rowSections[groupPosition];
		((ImageView) convertView.findViewById(R.id.scan_group_bg)).setImageResource(groupBackgrounds[section]);
		((ImageView) convertView.findViewById(R.id.scan_group_icon)).setImageResource(groupIcons[section]);
		TextView title = (TextView) convertView.findViewById(R.id.scan_group_title);
		title.setText(groupTitles[section]);
		title.setTextColor(parent.getResources().getColor(groupTextColors[section]));
		// Any state other than 3, including the starting 0, shows the spinner.
		boolean finished = groups.get(groupPosition).state == 3;
		convertView.findViewById(R.id.scan_group_progress).setVisibility(finished ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.scan_group_done).setVisibility(finished ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * The stage rows have no children, so no header is pinned over them.
	 */
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		return PINNED_HEADER_GONE;
	}

	@Override
	public void configureHeader(View header, int groupPosition) {
	}

	@Override
	public void onHeaderClick() {
	}

	@Override
	public void onHeaderRelease() {
	}
}
