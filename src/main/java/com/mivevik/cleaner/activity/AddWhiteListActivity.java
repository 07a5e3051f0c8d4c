/*
 * Lists installed non-system apps that are not yet in the memory white list, and lets the user
 * move them into it. onCreate sets up the list and starts a ScanThread. The thread reads the white
 * list from MemoryWhiteListDb, walks every installed package, deletes white-list rows for packages
 * no longer installed, and posts the candidates to ScanResultHandler as message 1. Tapping a row's
 * button posts message 2; the handler then takes the item out of items, stores it through
 * MemoryWhiteListDb and shows a toast. items is changed only inside the handler on the main
 * thread.
 */
package com.mivevik.cleaner.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.cache.ImageLoader;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.whitelist.MemoryWhiteListDb;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.util.ToastUtils;
import com.smarttap.allcleaner.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加白名单的应用列表界面。
 * 
 */
public class AddWhiteListActivity extends BaseActivity implements
		OnClickListener {

	private ListView listView;
	private AppListAdapter adapter;
	/**
	 * The handler holds the activity only through a weak reference, so a queued message does not
	 * keep a closed screen alive.
	 */
	private ScanResultHandler handler = new ScanResultHandler(
			AddWhiteListActivity.this);
	private List<AppProcessItem> items = new ArrayList<AppProcessItem>();

	/**
	 * 1 means the list is empty and the empty-state view should show, 0 means the list is shown;
	 * updateEmptyView reads it.
	 */
	private int emptyFlag = 0;
	
	
	/**
	 * Set in onDestroy and polled by ScanThread's package loop so the background scan can stop
	 * once the screen is gone.
	 */
	public boolean destroyed = false;

	
	/**
	 * Handles messages on the main thread. what 1 carries a List of scanned apps in obj. what 2
	 * carries in arg1 the list position of an app to move into the white list, and the app in obj;
	 * a message whose app is no longer at that position (a repeated tap) is dropped.
	 */
	private static class ScanResultHandler extends Handler {
		private WeakReference<Activity> activityRef = null;

		public ScanResultHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AddWhiteListActivity activity = (AddWhiteListActivity) activityRef
					.get();
			// If the activity has already been collected, the message is dropped.
			if (null == activity) {
				return;
			}
			switch (msg.what) {
			case 1:
				// Results are appended to the same list the adapter reads, then the adapter is
				// told to redraw before the empty state is decided.
				activity.items.addAll((List<AppProcessItem>) msg.obj);
				activity.adapter.notifyDataSetChanged();
				if (activity.items.size() == 0) {
					activity.emptyFlag = 1;
					activity.updateEmptyView();
				} else{
					activity.emptyFlag = 0;
					activity.updateEmptyView();
				}
				break;
			case 2:
				int position = msg.arg1;
				// Comparing the item by identity, not just by index, drops a second tap's message.
				// Example: two quick taps on row 0 both send position 0 with item A; after the
				// first removes A, row 0 holds B, so the second message is ignored.
				if (position >= activity.items.size() || activity.items.get(position) != msg.obj) {
					break;
				}
				String pkg = activity.items.get(position).getPackageName();
				String label = activity.items.get(position).getLabel();
				activity.items.remove(position);
				activity.adapter.notifyDataSetChanged();
				// Only the switch to empty needs handling here, since this case can only shrink
				// the list.
				if (activity.items.size() == 0) {
					activity.emptyFlag = 1;
					activity.updateEmptyView();
				} 
				
				// 内存白名单 此处添加至白名单 
				AppProcessItem item = new AppProcessItem();
				item.setPackageName(pkg);
				item.setLabel(label);
				
				MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(activity);
				db.addItem(item);
				db.close();
				ToastUtils.showToast(SecurityApplication.getInstance(), activity.getString(R.string.add_white_list_succ, label));
				break;
			}
		}
	}

	/**
	 * Runs loadInstalledApps off the main thread and hands its results back through the given
	 * handler.
	 */
	private class ScanThread extends Thread {
		private Handler handler;

		public ScanThread(Handler handler) {
			this.handler = handler;
		}

		private void loadInstalledApps() {
			PackageManager pm = getPackageManager();
			List<PackageInfo> applicationInfos = pm.getInstalledPackages(0);
			List<AppProcessItem> items = new ArrayList<AppProcessItem>();
			
			List<String> installedPackageNames = new ArrayList<String>();
			
			MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(AddWhiteListActivity.this);
			// The white list is read once, up front. Its package names are used both to skip apps
			// already listed and to find rows for apps that were uninstalled.
			List<JunkItem> whiteListItems = db.getAllItems();
			db.close();
			ArrayList<String> whiteListPkgNames = new ArrayList<String>();
			if (null != whiteListItems && !whiteListItems.isEmpty()) {
				for (JunkItem junkItem : whiteListItems) {
					// Each stored row is cast to AppProcessItem to read its package name.
					AppProcessItem whiteListItem = (AppProcessItem) junkItem;
					whiteListPkgNames.add(whiteListItem.getPackageName());
				}
			}
			
			for (PackageInfo info : applicationInfos) {
				// Returning here also skips the cleanup and the result message, so nothing is
				// posted to a closed screen.
				if(destroyed) {
					return ;
				}
				ApplicationInfo appInfo = info.applicationInfo;
				String pkgName = info.packageName;
				// A package without applicationInfo is neither listed nor counted as installed, so
				// the cleanup below deletes any white-list row for it.
				if (appInfo != null) {
					
					// 获取当前系统用户安装的包名列表
					installedPackageNames.add(pkgName);
				} else {
					continue;
				}
				
				// This app's own package is recorded as installed above but never offered for the
				// list.
				if (pkgName.equals(getPackageName())) {
					continue;
				}
				
				
				// 跳过已经在列表中的包。
				if (whiteListPkgNames.contains(pkgName)) {
					continue;
				}
				
				

				// 我的应用
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				} else {
					// Only apps without FLAG_SYSTEM reach this branch; the empty branch above
					// drops system apps.
					AppProcessItem item = new AppProcessItem();
					boolean success = false;
					if (appInfo != null) {
						item.setLabel(appInfo.loadLabel(
								AddWhiteListActivity.this.getPackageManager())
								.toString());
						item.setPackageName(pkgName);
						success = true;
					}
					if (success) {
						items.add(item);
					}
				}
			}
			
			// 移除不存在列表中的包缺省数据。
			removeUninstalledPackages(installedPackageNames, whiteListPkgNames);
			// 通知界面添加数据
			Message message = handler.obtainMessage();
			// what 1 is the scan-result message; its obj is the candidate list.
			message.what = 1;
			message.obj = items;
			handler.sendMessage(message);

		}

		/**
		 * 移除列表中不存在的安装包数据
		 * @param installedPkgNames
		 * @param whiteListPkgNames
		 */
		private void removeUninstalledPackages(List<String> installedPkgNames,
				ArrayList<String> whiteListPkgNames) {
			
			// Names are collected first and deleted in a second loop. Example: white list {a, b}
			// with installed {a} gives needDelPackageNames {b}.
			List<String> needDelPackageNames = new ArrayList<String>();
			for (String pkgName : whiteListPkgNames) {
				if (!installedPkgNames.contains(pkgName)) {
					needDelPackageNames.add(pkgName);
				}
			}
			// 移除已经被卸载的应用。
			for (String pkgName : needDelPackageNames) {
				// The database instance is fetched and closed around each single delete.
				MemoryWhiteListDb db = MemoryWhiteListDb.getInstance(AddWhiteListActivity.this);
				db.deleteByPkg(pkgName);
				db.close();
			}
		}

		@Override
		public void run() {
			loadInstalledApps();
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Each call starts a new thread; onCreate calls it once.
	 */
	private void startScan() {
		new ScanThread(handler).start();
	}

	private void initViews() {
		setupBackButton();
		setTitle(getString(R.string.add_white_list_title));
		listView = (ListView) findViewById(R.id.memory_listview);
		adapter = new AppListAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * When emptyFlag is 1, shows the empty-state image and tip and hides the list and its header
	 * lines; any other value shows the list.
	 */
	private void updateEmptyView() {
		if (emptyFlag == 1) {
			View result = findViewById(R.id.scan_result_nothing_im);
			TextView nTv = (TextView) (result
					.findViewById(R.id.scan_result_nothing_tv));
			nTv.setText(R.string.add_white_list_nothing_tip);

			ImageView icon = (ImageView) (result
					.findViewById(R.id.scan_result_nothing_icon));
			icon.setImageResource(R.drawable.icon_bg_folder);
			result.setVisibility(View.VISIBLE);
			
			listView.setVisibility(View.GONE);
			findViewById(R.id.top_line_tv).setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
		} else {
			findViewById(R.id.scan_result_nothing_im).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.top_line_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.top_line).setVisibility(View.VISIBLE);
		}
	}

	private class AppListAdapter extends BaseAdapter {
		/**
		 * Reads the row position from the tag set in getView and sends the item at that position
		 * along, so the handler can reject stale taps.
		 */
		protected OnClickListener removeClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// 白名单列表添加对应的数据，并且移除界面数据。
				Message message = handler.obtainMessage();
				message.what=2;
				message.arg1=position;
				message.obj=items.get(position);
				handler.sendMessage(message);
				// RESULT_OK is set on every tap, even one the handler later drops as stale.
				setResult(RESULT_OK);
			}
		};

		public AppProcessItem getEntry(int index) {
			return items.get(index);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int index) {
			return getEntry(index);
		}

		@Override
		public long getItemId(int index) {
			// The position doubles as the id, so ids shift whenever a row is removed.
			return index;
		}

		@Override
		public View getView(int index, View contentView, ViewGroup parent) {
			// Recycled row views are reused; a view is inflated only when none is passed in.
			if (contentView == null) {
				contentView = LayoutInflater.from(AddWhiteListActivity.this)
						.inflate(R.layout.ignore_list_child_item, null);
			}
			AppProcessItem entry = getEntry(index);

			ImageView icon = (ImageView) contentView
					.findViewById(R.id.ignore_item_image);
			TextView label = (TextView) contentView
					.findViewById(R.id.item_title_tv);
			ImageView item_remove_btn = (ImageView) contentView
					.findViewById(R.id.item_remove_btn);
			if (entry != null) {
				label.setText(entry.getLabel());
				PackageInfo info = null;
				try {
					// The lookup confirms the package still exists before its icon is loaded; if
					// the lookup fails, no icon is loaded for this row.
					info = getPackageManager().getPackageInfo(
							entry.getPackageName(), PackageManager.GET_GIDS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (info != null) {
					ImageLoader.getInstance().load(icon,
							info.packageName,
							ImageLoader.ImageSource.INSTALLED_APK);
				}
			}
			item_remove_btn.setOnClickListener(removeClickListener);
			// The tag is reset on every bind because a recycled view still carries its previous
			// row's position.
			item_remove_btn.setTag(index);

			return contentView;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory_add_ignore_list_layout);
		initViews();
		startScan();
	}

	@Override
	protected void onDestroy() {
		// Tells the running ScanThread to stop its package loop.
		destroyed = true;
		super.onDestroy();
	}
}
