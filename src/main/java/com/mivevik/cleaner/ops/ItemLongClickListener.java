/*
 * Turns a long press on a grouped junk list into an ignore request. It reads the row's group and
 * child positions from the view tag and shows a confirm dialog. On confirm it updates the item's
 * selection, writes the item to the white list through CleanOperation on a new thread, and hands
 * the item back to the list through GroupedDataSource. Child rows handle single cache entries, and
 * group rows handle a whole group or its process. The list update runs right away and does not
 * wait for the write.
 */
package com.mivevik.cleaner.ops;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.JunkResult;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.junk.cache.SdCacheGroup.SdCacheItem;
import com.mivevik.cleaner.model.ViewTag;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.util.CleanDialogs;

import java.util.ArrayList;
import java.util.List;

public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private CleanOperation operation;
	private GroupedDataSource dataSource;

	public ItemLongClickListener(CleanOperation operation, GroupedDataSource dataSource) {
		this.operation = operation;
		this.dataSource = dataSource;
	}

	/**
	 * Cache groups are written child by child from the data source, so only the rows the source
	 * reports are ignored; any other item is written whole.
	 */
	private void ignoreGroupItem(int groupPosition, JunkItem group) {
		if (group instanceof SdCacheGroup) {
			int childCount = dataSource.getChildCount(groupPosition);
			if (childCount > 0) {
				List<SdCacheItem> childItems = new ArrayList<SdCacheGroup.SdCacheItem>();
				for (int i = 0; i < childCount; ++i) {
					childItems.add((SdCacheItem) dataSource.getChild(groupPosition, i));
				}
				operation.ignoreCacheItems(dataSource.getContext(), childItems, group);
			}
		} else {
			operation.ignoreItem(dataSource.getContext(), group);
		}
	}
	
	private void ignoreProcess(AppProcessItem file) {
		operation.ignoreProcess(dataSource.getContext(), file);
	}
	
	private void ignoreCacheItem(String type, String path,
			SdCacheItem item) {
		operation.ignoreCacheItem(dataSource.getContext(), type, path, item);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		boolean result = false;

		if (operation == null || dataSource == null) {
			return result;
		}

		// Rows without a ViewTag are not handled, and the long press falls through.
		ViewTag tag = (ViewTag) view.getTag();
		if (tag == null) {
			return result;
		}
		
		final int groupPosition = tag.groupPosition;
		final int childPosition = tag.childPosition;
		final JunkResult junkResult = dataSource.getGroup(groupPosition);

		// A childPosition of -1 marks a group row. The child branch needs a non-null group result
		// and returns true whether or not a dialog is shown, so the press is always consumed.
		if (childPosition != -1) {

			if (junkResult.getCategory() != 1 && dataSource.getChild(groupPosition, childPosition) instanceof SdCacheItem) {
				
				JunkResult groupItem = dataSource.getGroup(groupPosition);
				SdCacheItem childItem = (SdCacheItem) dataSource.getChild(groupPosition, childPosition);
				final SdCacheGroup cacheGroup = groupItem.getCacheGroup();
				final SdCacheItem item = childItem;
				
				CleanDialogs.showAddIgnoreDialog(dataSource.getContext(), groupItem, childItem, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (item != null) {
							item.setSelected(false);
						}
						new Thread() {
							@Override
							public void run() {
								ignoreCacheItem(cacheGroup.getPackageName(), cacheGroup.getPath(), item);
							}
						}.start();
						// 更新列表
						dataSource.setItem(groupPosition, childPosition, item);
					}
				});
			}
			return true;
		}
		
		// 过滤特殊分类
		if (junkResult == null || junkResult.getCategory() == 0 
				|| junkResult.getCategory() == 1
				|| junkResult.getCategory() == 9
				|| junkResult.getCategory() == 8) {
			return result;
		}

		CleanDialogs.showAddIgnoreDialog(dataSource.getContext(), junkResult, null, new View.OnClickListener() {
			public void onClick(View v) {
				// pickItem chooses the group's junk item; when it returns null, the group's
				// process is ignored instead.
				final JunkItem item = CleanDialogs.pickItem(junkResult);
				final AppProcessItem process = junkResult.getProcess();

				if (item != null) {
					// For a cache group, every child is marked selected along with the group
					// itself.
					if (item instanceof SdCacheGroup) {
						SdCacheGroup cacheGroup = (SdCacheGroup) item;
						if (cacheGroup != null) {
							List<SdCacheItem> childItems = cacheGroup.getItems();
							if (childItems != null) {
								for (SdCacheItem childItem : childItems) {
									if (childItem != null) {
										childItem.setSelected(true);
									}
								}
							}
						}
					}
					item.setSelected(true);
				} else {
					if (process != null) {
						process.setSelected(true);
					}
				}

				new Thread() {
					public void run() {
						if (item != null) {
							ignoreGroupItem(groupPosition, item);
						} else {
							ignoreProcess(process);
						}
					};
				}.start();
				if (item != null) {
					// A childPosition of -1 tells the data source to replace the group-level item.
					dataSource.setItem(groupPosition, -1, item);
				} else {
					dataSource.setItem(groupPosition, -1, process);
				}
			}
		});
		return true;
	}
	
	/**
	 * Adapter-side view of the list; setItem takes -1 as childPosition for a group row.
	 */
	public static interface GroupedDataSource {
		
		public Context getContext();

		public int getChildCount(int groupPosition);

		public Object getChild(int groupPosition, int childPosition);

		public void setItem(int groupPosition, int childPosition, JunkItem item);

		public JunkResult getGroup(int groupPosition);
	}

}
