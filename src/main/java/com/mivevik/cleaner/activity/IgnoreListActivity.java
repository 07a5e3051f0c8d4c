/*
 * Shows the user's ignore list in a pinned-header expandable list, in one of two modes chosen by
 * the IS_MEMORY_IGNORE_LIST intent extra. Memory mode reads app entries from MemoryWhiteListDb
 * into one group, while junk mode reads WhiteListDb and sorts entries by runtime type into up to
 * six titled groups. onCreate sets the mode, then loadWhiteList builds groupList and a fresh
 * adapter, and updateContentView toggles the empty view, expands the groups and attaches the
 * pinned header. The inner adapter reads groupList and whiteList from the activity, and its remove
 * button calls removeChild, which deletes the entry from the database on a background thread and
 * then drops it from the in-memory groups. In memory mode the title-bar button opens
 * AddWhiteListActivity, and a successful result reloads everything.
 */
package com.mivevik.cleaner.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.cache.ImageLoader;
import com.mivevik.cleaner.cache.ImageLoader.ImageSource;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.ad.AdItem;
import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.junk.cache.SdCacheGroup.SdCacheItem;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderJunk;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailItem;
import com.mivevik.cleaner.whitelist.MemoryWhiteListDb;
import com.mivevik.cleaner.whitelist.WhiteListDb;
import com.mivevik.cleaner.model.IgnoreListGroupModel;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.util.AnalyticsUtils;
import com.mivevik.cleaner.view.PinnedHeaderExpandableListView;
import com.smarttap.allcleaner.R;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListActivity extends BaseActivity {

	/**
	 * Found in onCreate before loadWhiteList runs, because loadWhiteList attaches a new adapter to
	 * it.
	 */
	private PinnedHeaderExpandableListView listView;
	private IgnoreListAdapter adapter;
	/**
	 * Raw rows from whichever database the mode selects, refilled by each loadWhiteList call; in
	 * memory mode getChild indexes it directly.
	 */
	private ArrayList<JunkItem> whiteList;
	/**
	 * Groups shown by the adapter, in display order; each is built with a non-empty child list,
	 * and removeChild drops a group once its last child is gone.
	 */
	private List<IgnoreListGroupModel> groupList;
	/**
	 * Chooses the database, the grouping and the row rendering; read from the intent in onCreate
	 * and set to true after a successful add.
	 */
	private boolean isMemoryList;
	private String listLabel;

	/**
	 * Adapter over groupList that also supplies the pinned header's state, content and click
	 * handling.
	 */
	private class IgnoreListAdapter extends BaseExpandableListAdapter implements
			PinnedHeaderExpandableListView.PinnedHeaderAdapter {

		/**
		 * Group index last written into the pinned header by configureHeader; onHeaderClick
		 * toggles this group, so a click before any configureHeader acts on group 0.
		 */
		private int currentGroup;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// In memory mode the group position is ignored and childPosition indexes whiteList; in
			// junk mode it indexes that group's own child list. An empty list yields null instead
			// of an index exception.
			Object obj = null;
			if (isMemoryList) {
				// Displays all the white list data
				if (whiteList != null && whiteList.size() != 0) {
					obj = whiteList.get(childPosition);
				}
			} else {
				List<JunkItem> childList = getChildList(groupPosition);
				if (childList != null && childList.size() != 0) {
					obj = childList.get(childPosition);
				}
			}
			return obj;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(IgnoreListActivity.this)
						.inflate(R.layout.ignore_list_child_item, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.ignore_item_image);
			TextView titleTV = (TextView) convertView
					.findViewById(R.id.item_title_tv);
			ImageView removeBtn = (ImageView) convertView
					.findViewById(R.id.item_remove_btn);
			// Fetched through getChild, so in memory mode this is the whiteList entry at
			// childPosition.
			final JunkItem junkItem = (JunkItem) getChild(groupPosition,
					childPosition);
			// Memory entries are read as AppProcessItem. The icon is loaded only when the package
			// manager still knows the package; for an uninstalled package getPackageInfo throws,
			// the exception is logged and the row gets the generic app drawable.
			if (isMemoryList) {
				AppProcessItem item = (AppProcessItem) getChild(0,
						childPosition);
				if (item != null) {
					titleTV.setText(item.getLabel());
					PackageInfo packageInfo = null;
					try {
						packageInfo = getPackageManager().getPackageInfo(
								item.getPackageName(),
								PackageManager.GET_GIDS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (packageInfo != null) {
						ImageLoader.getInstance().load(imageView, packageInfo.packageName,
								ImageSource.INSTALLED_APK);
					} else {
						imageView.setImageResource(R.drawable.icon_bg_app);
					}
				}
			} else {
				// Junk rows pick icon and title by runtime type, checking the same six types that
				// loadWhiteList uses to build the groups.
				if (junkItem instanceof SdCacheGroup) {
					// A cache group is titled with its first cache item's name, and its icon is
					// loaded by package name as an installed app.
					List<SdCacheItem> cacheItems = ((SdCacheGroup) junkItem)
							.getItems();
					if (cacheItems != null && cacheItems.size() > 0) {
						titleTV.setText(cacheItems.get(0).itemName);
					}
					ImageLoader.getInstance().load(imageView,
							((SdCacheGroup) junkItem).getPackageName(),
							ImageSource.INSTALLED_APK);
				} else if (junkItem instanceof AdItem) {
					imageView.setImageResource(R.drawable.icon_bg_ad);
					titleTV.setText(((AdItem) junkItem).getTitle());
				} else if (junkItem instanceof ResidualJunk) {
					imageView.setImageResource(R.drawable.icon_bg_remnants);
					titleTV.setText(junkItem.getPath());
				} else if (junkItem instanceof ApkInfo) {
					ApkInfo apkInfo = (ApkInfo) junkItem;
					// Installed APKs load their icon by package name; others load by title as an
					// uninstalled APK file, except status 3, which gets the generic app drawable.
					if (apkInfo.isInstalled()) {
						ImageLoader.getInstance().load(imageView, apkInfo.getPackageName(),
								ImageSource.INSTALLED_APK);
					} else {
						if (apkInfo.getStatus() == 3) {
							imageView.setImageResource(R.drawable.icon_bg_app);
						} else {
							ImageLoader.getInstance().load(imageView, apkInfo.getTitle(),
									ImageSource.UNINSTLLED_APK);
						}
					}
					titleTV.setText(apkInfo.getPath());
				} else if (junkItem instanceof EmptyFolderJunk) {
					imageView.setImageResource(R.drawable.icon_bg_folder);
					titleTV.setText(R.string.empty_folder);
				} else if (junkItem instanceof ThumbnailItem) {
					titleTV.setText(getString(R.string.gallery_thumbnails));
					imageView.setImageResource(R.drawable.icon_bg_pic);
				}
			}

			// A new listener is set on every bind, so a recycled row's button always captures this
			// row's positions and item.
			removeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeChild(groupPosition, childPosition, junkItem);
					// Remove a whitelist log
					AnalyticsUtils.logEvent(IgnoreListActivity.this,
							"baimingdanye_remove_name");
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The count comes from the group model; a null group entry counts as zero children.
			int count = 0;
			IgnoreListGroupModel group = groupList.get(groupPosition);
			if (group != null) {
				count = group.getChildCount();
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			int count = 0;
			// groupList is still null when loadWhiteList first attaches the adapter, so a count
			// requested at that moment is zero.
			if (groupList == null) {
				count = 0;
			} else {
				count = groupList.size();
			}
			return count;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(IgnoreListActivity.this)
						.inflate(R.layout.ignore_list_group_item, null);
			}

			IgnoreListGroupModel group = groupList.get(groupPosition);
			TextView titleTV = (TextView) convertView
					.findViewById(R.id.group_title_tv);
			TextView countTV = (TextView) convertView
					.findViewById(R.id.child_count_tv);

			if (group != null) {
				titleTV.setText(group.getTitle());
				// The count is turned into text by concatenation because an int passed to setText
				// would be read as a string resource ID.
				countTV.setText("" + group.getChildCount());
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getHeaderState(int groupPosition, int childPosition) {
			// Gone for a negative position, an empty list or a null group; pushed up when
			// isGroupHeader matches; visible otherwise, including positions past the last group.
			int result = -1;
			if (groupPosition < 0 || groupList.size() == 0) {
				result = PINNED_HEADER_GONE;
			} else if (groupPosition >= groupList.size()) {
				result = PINNED_HEADER_VISIBLE;
			} else {
				IgnoreListGroupModel model = groupList.get(groupPosition);
				if (model == null) {
					return PINNED_HEADER_GONE;
				}
				if (adapter.getGroupCount() == 0) {
					result = PINNED_HEADER_GONE;
				} else if (isGroupHeader(groupPosition, childPosition)) {
					result = PINNED_HEADER_PUSHED_UP;
				} else {
					result = PINNED_HEADER_VISIBLE;
				}
			}
			return result;
		}

		@Override
		public void onHeaderClick() {
			// Guards against a currentGroup that no longer exists after removeChild has shrunk
			// groupList.
			if (currentGroup < 0 || currentGroup >= groupList.size()) {
				return;
			}
			IgnoreListGroupModel group = groupList.get(currentGroup);
			if (group != null) {
				// The model's isExpand flag is kept in step with the view because isGroupHeader
				// reads it to count expanded children.
				if (group.isExpand()) {
					listView.collapseGroup(currentGroup);
					group.setIsExpand(false);
				} else {
					listView.expandGroup(currentGroup);
					group.setIsExpand(true);
				}
			}
		}

		@Override
		public void onHeaderRelease() {
		}

		@Override
		public void configureHeader(View header, int groupPosition) {
			if (groupPosition < 0 || groupPosition >= groupList.size()) {
				return;
			}
			// Remembered so that a later header click toggles the group now shown in the header.
			currentGroup = groupPosition;
			IgnoreListGroupModel group = groupList.get(groupPosition);
			TextView titleTV = (TextView) header
					.findViewById(R.id.group_title_tv);
			TextView countTV = (TextView) header
					.findViewById(R.id.child_count_tv);

			if (group != null) {
				titleTV.setText(group.getTitle());
				countTV.setText("" + group.getChildCount());
			}
		}
	}

	private List<JunkItem> getChildList(int groupPosition) {
		// No bounds or null check here, so callers must pass a position inside groupList.
		return groupList.get(groupPosition).getChildList();
	}

	// The click event of the child
	private void removeChild(int groupPosition, int childPosition,
			final JunkItem junkItem) {
		// The database delete is started before the in-memory update and runs whether or not the
		// list entry is found.
		IgnoreListGroupModel groupModel = groupList.get(groupPosition);

		// Delete in the database
		deleteFromDatabase(junkItem);

		if (groupModel != null) {
			List<JunkItem> childList = groupModel.getChildList();
			// A childPosition at or past the end of the list removes nothing and leaves the
			// adapter untouched.
			if (childList != null && childList.size() > childPosition) {
				childList.remove(childPosition);
				// An emptied group is removed so no header without rows remains; every later
				// group's position shifts down by one.
				if (childList == null || childList.size() == 0) {
					groupList.remove(groupPosition);
				}
				adapter.notifyDataSetChanged();
			}
		}

		// Once the last group is gone the empty view replaces the list.
		if (groupList == null || groupList.size() == 0) {
			showEmptyView();
		}
	}

	private void deleteFromDatabase(final JunkItem junkItem) {
		// Runs on a new thread so the database write stays off the UI thread; each mode gets its
		// own singleton through the application context and closes it after the delete.
		new Thread() {
			@Override
			public void run() {
				if (isMemoryList) {
					MemoryWhiteListDb db = MemoryWhiteListDb
							.getInstance(SecurityApplication.getInstance());
					// Memory-mode rows are AppProcessItem entries, the same cast getChildView
					// relies on.
					db.deleteItem((AppProcessItem) junkItem);
					db.close();
				} else {
					WhiteListDb db = WhiteListDb
							.getInstance(SecurityApplication.getInstance());
					db.deleteItem(junkItem);
					db.close();
				}
			};
		}.start();
	}

	private boolean isGroupHeader(int groupPosition, int childPosition) {
		// Adds each expanded group's child count to a running total and matches when childPosition
		// equals that total plus the group index. Example: two expanded groups of 3 and 2 children
		// match at 3 (i=0) and 6 (i=1, 5+1); collapsed groups add nothing and null groups are
		// skipped.
		boolean result = false;
		int count = 0;
		for (int i = 0; i < groupList.size(); i++) {
			IgnoreListGroupModel group = groupList.get(i);
			if (group == null) {
				continue;
			}
			if (group.isExpand()) {
				count = count + group.getChildCount();
			}
			if (childPosition == count + i) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Opens AddWhiteListActivity with request code 100, which onActivityResult checks for.
	 */
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(IgnoreListActivity.this,
					AddWhiteListActivity.class);
			startActivityForResult(intent, 100);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 100 reloads; the add button is shown in memory mode only, so
		// the reload switches to memory mode.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				isMemoryList = true;
				loadData();
				updateContentView();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to the junk ignore list when the extra is absent.
		isMemoryList = getIntent().getBooleanExtra("IS_MEMORY_IGNORE_LIST",
				false);
		setContentView(R.layout.activity_ignore_list);

		listView = (PinnedHeaderExpandableListView) findViewById(R.id.ignore_listview);

		initTitleViews();
		loadData();
		updateContentView();
	}

	private void initTitleViews() {
		setupBackButton();

		if (isMemoryList) {
			setTitle(getString(R.string.memory_white_list));
		} else {
			setTitle(getString(R.string.rubbish_white_list));
		}

		// The add button starts hidden; updateContentView reveals it in memory mode only.
		setRightButton(R.drawable.icon_click_more, addClickListener);
		rightButton.setVisibility(View.GONE);
	}

	private void updateContentView() {
		// Runs after every load, so each call also inflates a new pinned header and replaces the
		// scroll listener.
		if (groupList == null || groupList.size() == 0) {
			showEmptyView();
		} else {
			hideEmptyView();
			expandAllGroups();
			listView.invalidate();
		}

		if (isMemoryList) {
			ImageView rightBtn = (ImageView) findViewById(R.id.title_right_btn);
			rightBtn.setVisibility(View.VISIBLE);
		}

		View header = LayoutInflater.from(this).inflate(
				R.layout.ignore_list_group_item, listView, false);
		listView.setPinnedHeaderView(header);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Each scroll passes the first visible position to the list so it can update the
				// pinned header.
				if (view instanceof PinnedHeaderExpandableListView) {
					if (view != null) {
						PinnedHeaderExpandableListView expListView = (PinnedHeaderExpandableListView) view;
						expListView.updatePinnedHeader(firstVisibleItem);
					}
				}
			}
		});
	}

	private void showEmptyView() {
		findViewById(R.id.empty_ignore_list_layout).setVisibility(View.VISIBLE);
		// Memory mode swaps in its own empty-list text; junk mode keeps the layout's text.
		if (isMemoryList) {
			TextView memoryText = (TextView) findViewById(R.id.empty_ignore_list_content_tv);
			memoryText.setText(R.string.empty_ignore_list_text_desc);
		}
	}

	private void hideEmptyView() {
		findViewById(R.id.empty_ignore_list_layout).setVisibility(View.GONE);
	}

	private void expandAllGroups() {
		if (groupList == null) {
			return;
		}
		for (int i = 0; i < groupList.size(); i++) {
			listView.expandGroup(i);
		}
	}

	private void loadData() {
		loadWhiteList();
	}

	private void loadWhiteList() {
		// Each database singleton is closed right after its full list has been read.
		if (isMemoryList) {
			MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(this);
			whiteList = db.getAllItems();
			db.close();
			listLabel = "Memory white list";
		} else {
			WhiteListDb db = WhiteListDb.getInstance(this);
			whiteList = db.getAllItems();
			db.close();
			listLabel = "Garbage white list";
		}
		// A fresh adapter is attached on every load, so adapter state such as currentGroup starts
		// over.
		adapter = new IgnoreListAdapter();
		listView.setAdapter(adapter);

		groupList = new ArrayList<IgnoreListGroupModel>();

		// Junk entries are sorted by runtime type; an entry matching none of the six types is not
		// shown.
		if (whiteList != null && !isMemoryList) {

			List<JunkItem> cacheItems = new ArrayList<JunkItem>();
			List<JunkItem> adItems = new ArrayList<JunkItem>();
			List<JunkItem> residualItems = new ArrayList<JunkItem>();
			List<JunkItem> uselessApkItems = new ArrayList<JunkItem>();
			List<JunkItem> emptyFolderItems = new ArrayList<JunkItem>();
			List<JunkItem> thumbItems = new ArrayList<JunkItem>();

			for (JunkItem item : whiteList) {
				if (item instanceof SdCacheGroup) {
					cacheItems.add(item);
				} else if (item instanceof AdItem) {
					adItems.add(item);
				} else if (item instanceof ResidualJunk) {
					residualItems.add(item);
				} else if (item instanceof ApkInfo) {
					uselessApkItems.add(item);
				} else if (item instanceof EmptyFolderJunk) {
					emptyFolderItems.add(item);
				} else if (item instanceof ThumbnailItem) {
					thumbItems.add(item);
				}
			}

			// Groups are added in a fixed order (cache, APK, residual, ad, empty folder,
			// thumbnails) and only when non-empty, so a fresh load never holds an empty group.
			if (cacheItems != null && cacheItems.size() > 0) {
				IgnoreListGroupModel cacheGroup = new IgnoreListGroupModel();
				cacheGroup.setChildList(cacheItems);
				cacheGroup.setTitle(getString(R.string.cache));
				groupList.add(cacheGroup);
			}

			if (uselessApkItems != null && uselessApkItems.size() > 0) {
				IgnoreListGroupModel apkGroup = new IgnoreListGroupModel();
				apkGroup.setChildList(uselessApkItems);
				apkGroup.setTitle(getString(R.string.useless_apk_title));
				groupList.add(apkGroup);
			}

			if (residualItems != null && residualItems.size() > 0) {
				IgnoreListGroupModel residualGroup = new IgnoreListGroupModel();
				residualGroup.setChildList(residualItems);
				residualGroup.setTitle(getString(R.string.unistall_residual));
				groupList.add(residualGroup);
			}

			if (adItems != null && adItems.size() > 0) {
				IgnoreListGroupModel adGroup = new IgnoreListGroupModel();
				adGroup.setChildList(adItems);
				adGroup.setTitle(getString(R.string.ad_junk));
				groupList.add(adGroup);
			}

			if (emptyFolderItems != null && emptyFolderItems.size() > 0) {
				IgnoreListGroupModel emptyFolderGroup = new IgnoreListGroupModel();
				emptyFolderGroup.setChildList(emptyFolderItems);
				emptyFolderGroup.setTitle(getString(R.string.empty_folder));
				groupList.add(emptyFolderGroup);
			}

			if (thumbItems != null && thumbItems.size() > 0) {
				IgnoreListGroupModel thumbGroup = new IgnoreListGroupModel();
				thumbGroup.setChildList(thumbItems);
				thumbGroup.setTitle(getString(R.string.gallery_thumbnails));
				groupList.add(thumbGroup);
			}
		} else if (whiteList != null && isMemoryList) {
			// Memory mode shows a single group, or none when the list is empty, which makes
			// updateContentView show the empty view.
			if (whiteList.size() > 0) {
				IgnoreListGroupModel memoryGroup = new IgnoreListGroupModel();
				memoryGroup.setChildList(whiteList);
				memoryGroup
						.setTitle(getString(R.string.memory_white_list));
				groupList.add(memoryGroup);
			}

		}
	}
}
