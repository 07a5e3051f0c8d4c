/*
 * Runs a junk scan, shows what it finds, then cleans the selected items and plays a result
 * sequence. It starts a ScanTask and turns its numbered events into progress, running byte totals
 * and scan-path text. When the scan ends, the per-category progress list is replaced by an
 * expandable list built from the scan session. Most UI updates go through CleanHandler, a Handler
 * keyed by the MSG_ constants, so scan, clean and per-item deletion threads only post messages to
 * it. JunkListAdapter keeps one flat list of JunkResult rows, headers (category 0) and item rows,
 * and hides rows through their removable flag; selection changes go to CleanerManager and the
 * totals are recomputed from the rows. Cleaning runs a CleanTask behind a list layout animation,
 * and the end of that animation starts a spin, flip and scene change that finally fills an ad
 * slot.
 */
package com.mivevik.cleaner.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.activity.AboutUsActivity;
import com.mivevik.cleaner.activity.PaintedEggshellActivity;
import com.mivevik.cleaner.activity.SettingActivity;
import com.mivevik.cleaner.activity.WhiteListActivity;
import com.mivevik.cleaner.adapter.AdLoader;
import com.mivevik.cleaner.adapter.JunkScanAdapter;
import com.mivevik.cleaner.animation.ListAnimations;
import com.mivevik.cleaner.database2.CacheDatabase;
import com.mivevik.cleaner.cache.ImageLoader;
import com.mivevik.cleaner.clean.JunkCacheManager;
import com.mivevik.cleaner.clean.JunkItem;
import com.mivevik.cleaner.clean.JunkResult;
import com.mivevik.cleaner.clean.ScanListener;
import com.mivevik.cleaner.clean.ad.AdItem;
import com.mivevik.cleaner.apk.ApkInfo;
import com.mivevik.cleaner.scan.app.AppJunkItem;
import com.mivevik.cleaner.junk.cache.SdCacheGroup;
import com.mivevik.cleaner.i.emptyfolder.EmptyFolderJunk;
import com.mivevik.cleaner.junk.manager.CleanerManager;
import com.mivevik.cleaner.clean.model.ResidualJunk;
import com.mivevik.cleaner.clean.task.CleanTask;
import com.mivevik.cleaner.scan.ScanTask;
import com.mivevik.cleaner.clean.task.PathDeleteTask;
import com.mivevik.cleaner.clean.task.QueueTask;
import com.mivevik.cleaner.clean.task.ScanItemTask;
import com.mivevik.cleaner.scan.thumbnail.ThumbnailItem;
import com.mivevik.cleaner.model.ViewTag;
import com.mivevik.cleaner.ops.CleanOperation;
import com.mivevik.cleaner.ops.CleanOperationImpl;
import com.mivevik.cleaner.ops.PackageStatsObserver;
import com.mivevik.cleaner.ops.ItemLongClickListener;
import com.mivevik.cleaner.process.AppProcessItem;
import com.mivevik.cleaner.util.AnalyticsUtils;
import com.mivevik.cleaner.util.CleanDialogs;
import com.mivevik.cleaner.util.CleanerPrefs;
import com.mivevik.cleaner.util.DeviceUtils;
import com.mivevik.cleaner.util.LayoutAnimations;
import com.mivevik.cleaner.util.PackageUtils;
import com.mivevik.cleaner.util.PrefsUtils;
import com.mivevik.cleaner.util.SizeFormatter;
import com.mivevik.cleaner.util.StatusColorAnimator;
import com.mivevik.cleaner.util.TimeUtils;
import com.mivevik.cleaner.util.WindowFlags;
import com.mivevik.cleaner.view.AppCatalog;
import com.mivevik.cleaner.view.DrawSizeTextView;
import com.mivevik.cleaner.view.FlashTextView;
import com.mivevik.cleaner.view.GuideLayout;
import com.mivevik.cleaner.view.LoadingDialog;
import com.mivevik.cleaner.view.PinnedHeaderExpandableListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.smarttap.allcleaner.R;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Scene;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class JunkStandrandFragment extends BaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, DrawSizeTextView.OnChangeUnitListener {

	private ImageView loadingIcon;

	/**
	 * Selected byte count taken when cleaning starts; updateAllSelected compares it with
	 * totalSize.
	 */
	private long selectedTotal;
	private Context context;
	private ImageView titleRightIcon;
	private TextView scanPathText, bottomStatusText;
	private GuideLayout guideLayout;
	private RelativeLayout cleanerLayout, cleanerEndLayout,
	titleLayout,
	downloadGuideView;

	private PinnedHeaderExpandableListView listView;

	/**
	 * isCleaning blocks group and child clicks once a clean has started. scanRunning is set when
	 * MSG_START_SCAN starts the scanner and cleared on MSG_SCAN_DONE. homeKeyRegistered records
	 * whether homeKeyReceiver is registered, so onDestroy unregisters it only in that case.
	 */
	private boolean isAllSelected, isCleaning = false,
	cleanRequested, scanRunning = true, stopRequested = false, homeKeyRegistered = false;

	/**
	 * Set by MSG_SCAN_FINISHING; once true, MSG_RANDOM_PATH stops rescheduling itself.
	 */
	protected boolean scanFinished = false;

	private View fragmentView, scanContentArea, toBeClearedView, backgroundView,
	popupShadow,
	endActivityAdView,
	downloadAdView,
	rootLayout;

	// settings popup
	private PopupWindow settingsPopup;
	/**
	 * Transparent background given to each new settings popup; dismissSettingsPopup drops it when
	 * no popup is showing.
	 */
	private ColorDrawable popupBackground;
	private ViewGroup headContainer;
	private TextView veryCleanText;
	/**
	 * Shared progress counter on the 0..MAX_PROGRESS scale. Three sources write it: onItemScanned
	 * (+100, capped at 9000), MSG_PROGRESS_FAST (+1000, clamped to 4000) and MSG_PROGRESS_SLOW
	 * (+1000, up to 10000). Each source clamps to its own ceiling, so a later source can set a
	 * lower value than an earlier one left.
	 */
	private int progressValue = 0;
	private TextView unitText;

	private DrawSizeTextView sizeTextView;
	private ProgressBar scanProgress;
	/**
	 * Receives every UI message in this class. It gets this fragment at construction and keeps it
	 * only through a WeakReference. onDestroy clears all of its pending messages and posted
	 * runnables.
	 */
	private CleanHandler handler = new CleanHandler(this);
	/**
	 * Null until onScanCompleted builds it from the scan session. The long-click data source, the
	 * click handlers and removeItem all read it.
	 */
	private JunkListAdapter junkAdapter;
	/**
	 * Shown while the scan runs; listItems holds its rows, which the scan listener addresses by
	 * index 0 to 4.
	 */
	private JunkScanAdapter scanAdapter;
	private List<JunkScanAdapter.GroupInfo> listItems;
	/**
	 * Backing list for JunkListAdapter, assigned in that adapter's constructor and holding headers
	 * and item rows in one sequence.
	 */
	private List<JunkResult> groupItems;

	/**
	 * Only levelIndicator is bound to a view (rootLayout, in initStatusAnimators); MSG_UPDATE_SIZE
	 * moves it between states by byte total.
	 */
	private StatusColorAnimator levelIndicator;
	private StatusColorAnimator cacheHolder;
	private StatusColorAnimator cleanHolder;

	/**
	 * Message codes for CleanHandler; only their distinctness matters. MSG_DELETE_ITEM carries the
	 * group position in arg1, the child position in arg2 (-1 for a whole row) and the deleted
	 * object, or a list of them, in obj.
	 */
	private final int MSG_UPDATE_SELECTED = 1167, MSG_PROGRESS_SLOW = 1173,
			MSG_PROGRESS_FAST = 1172, MSG_DELETE_ITEM = 1155,
			MSG_SCAN_DONE = 1129, MSG_INIT_DATA = 1132,
			MSG_REFRESH_ADAPTER = 1130, MSG_START_SCAN = 1166,
			MSG_SHOW_PATH = 1131, MSG_UPDATE_SIZE = 1126,
			MSG_OPEN_PROMPT = 1175;

	/**
	 * MSG_RANDOM_PATH drives the scanning-label ticker and MSG_SCAN_FINISHING stops it.
	 */
	private final int MSG_RANDOM_PATH = 1169, MSG_CODE_1174 = 1174,
			MSG_SCAN_FINISHING = 1170;
	/**
	 * Progress bar scale: with MAX_PROGRESS at 10000, the 100 added per scanned item is 1 percent
	 * of the bar.
	 */
	private final int MAX_PROGRESS = 10000, ZERO_VALUE = 0;

	/**
	 * CleanState values are translated to fixed codes through CleanStateMap before setCleanState
	 * switches on them.
	 */
	private enum CleanState {
		CANCEL, CLEAN, FINISH, CLEANING, CLEANUPTHE
	}

	/**
	 * Starts at CANCEL, so the bottom button cancels the running scan until onScanCompleted moves
	 * the state to CLEAN. onDestroyView also checks for CANCEL to decide whether a scan still
	 * needs cancelling.
	 */
	private CleanState cleanState = CleanState.CANCEL;

	private ScanTask scanManager;

	/**
	 * Called from the worker threads in the clean methods and from PackageSizeCallback.
	 * Handler.sendMessage may be called from any thread; the message is handled on the looper the
	 * handler was created with, where the row is animated out and the totals adjusted.
	 */
	private void sendDeleteMessage(int groupPosition, int childPosition,
								   JunkItem item) {
		Message msg = Message.obtain();
		msg.what = MSG_DELETE_ITEM;
		msg.arg1 = groupPosition;
		msg.arg2 = childPosition;
		msg.obj = item;
		handler.sendMessage(msg);
	}

	/**
	 * Fixed display labels that MSG_RANDOM_PATH picks from at random while scanning; they are not
	 * real paths.
	 */
	private List<String> scanPaths;

	/**
	 * Bytes of all junk found. It is summed per item during the scan, reset from the header totals
	 * in onScanCompleted and MSG_INIT_DATA, and reduced on each deletion.
	 */
	protected long totalSize;

	/**
	 * Set each time MSG_START_SCAN is handled; MSG_SCAN_DONE measures the scan duration from it
	 * for reportScanTime.
	 */
	private long scanStartedAt = 0L;

	/**
	 * Set in initScanData; onScanCompleted logs the elapsed time from it as an analytics event.
	 */
	private long scanStartTime;
	private long cleanedCacheSize;

	private Random random = new Random();
	private int animationTime = 0;
	private AdLoader adLoader;

	private ImageView nativeAdIconView;
	private TextView nativeAdTitleView;
	private TextView nativeAdBodyView;
	private MediaView adMediaView;
	private LinearLayout adChoicesContainer;
	private TextView adSocialView;
	private FlashTextView adCtaView;

	private ImageView recommendIconView;
	private TextView recommendTitleView;
	private TextView recommendBodyView;
	private ImageView recommendMediaView;
	private TextView recommendCtaView;

	private FlashTextView downloadCtaView;
	private TextView downloadRandomAppView;
	private ImageView adGradientView;
	private MediaView endAdMediaView;
	private ImageView endAdIconView;
	private TextView endAdTitleView;
	private TextView endAdContentView;
	private FlashTextView endAdButton;
	private LinearLayout endAdChoicesView;
	private TextView endAdSocialView;

	private ViewGroup facebookContainer;
	private LinearLayout admobContainer;
	private ViewGroup endActivityAdContainer;
	private ViewGroup adWrapContainer;
	private ViewGroup rootContainer;
	private ImageView turnIcon;
	/**
	 * Counts shakes of the title icon; shakeAfterDelay reads and increments it.
	 */
	public int animationStep = 0;
	private String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * Index into the recommendation arrays. onActivityCreated sets it to 0, 1 or 2 at random, and
	 * showRecommendAd steps it on; recommendApps[adIndex + 3] supplies the body text for the app
	 * at adIndex.
	 */
	private int adIndex;

	/**
	 * Bytes currently selected for cleaning. It grows with selected items during the scan, is
	 * recomputed from the rows by refreshListAndTotal, and is passed to showCleanResultDelayed
	 * when the clean animation ends.
	 */
	private long selectedSize = 0L;
	private long lastRefreshTime;

	/**
	 * Positions and item of the app whose settings page openAppSettings opened;
	 * PackageSizeCallback reads the positions when the size stats arrive, not when they were
	 * requested.
	 */
	private int pendingGroupPosition;
	private int pendingChildPosition;
	private AppJunkItem pendingPackageItem;

	private LoadingDialog loadingDialog = null;
	private CleanOperation fileManager;
	private ItemLongClickListener longClickListener;

	// shows the clean result once the cleaning layout animation has ended
	public boolean pendingResult = true;
	Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// The flag is cleared before the call, so even if onAnimationEnd is delivered again
			// the result sequence starts only once.
			if (pendingResult) {
				pendingResult = false;
				showCleanResultDelayed(selectedSize);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	private void sendScanDelayedMessage() {
		// First scanning label appears after 300 ms; the MSG_RANDOM_PATH case then repeats every
		// 200 ms until scanFinished is set.
		handler.sendEmptyMessageDelayed(MSG_RANDOM_PATH, 300);
	}

	private void initScanData() {
		this.scanPaths = Arrays.asList(
				"Downloaded songs",
				"JuZi's ads",
				"Umeng's ads",
				"Video Cache",
				"Image messages",
				"App Cache",
				"Former Avatars",
				"Web Cache",
				"User avatars",
				"WinAds's ads",
				"Saved Files",
				"ADC's ads",
				"Cache",
				"Unknowm's ads",
				"Billboards Cache",
				"Log Cache",
				"Device Cache",
				"Setting Cache",
				"GO's ads",
				"News Cache");
		scanStartTime = System.currentTimeMillis();
		// Resets CleanTask's static status from 11 to 10 before a new scan; any other value is
		// left as it is.
		if (CleanTask.getStatus() == 11) {
			CleanTask.setStatus(10);
		}
		// onActivityCreated calls this before checkCleanInterval, so any stale MSG_START_SCAN is
		// removed first and only the message checkCleanInterval sends starts the scan.
		handler.removeMessages(MSG_START_SCAN);
	}

	/**
	 * The same listener is passed to ScanTask in startScanner and to CleanTask in startClean, so
	 * events from both pass through this switch. Events 24, 32, 33, 36, 43 and a filtered 35
	 * report one item each to onItemScanned. Events 25, 26, 31, 34 and 42 set one scanAdapter row
	 * to state 3 and schedule a refresh 100 ms later. Event 28 ends the scan.
	 */
	private ScanTask.Listener scanListener = new ScanTask.Listener() {
		@Override
		public void onEvent(int event, int result, int result2, Object other) {

			switch (event) {
				case 24:
					onItemScanned(other);
					break;
				case 25:
					// Row mapping used below: event 25 updates row 2, 26 updates row 4, 31 updates
					// row 3, 34 updates row 1 and 42 updates row 0. CleanHandler ignores arg1 and
					// refreshes the whole scanAdapter.
					JunkScanAdapter.GroupInfo apkRow = listItems.get(2);
					apkRow.state = 3;
					Message apkRefresh = Message.obtain();
					apkRefresh.what = MSG_REFRESH_ADAPTER;
					apkRefresh.arg1 = 2;
					handler.sendMessageDelayed(apkRefresh, 100);
					break;
				case 26:
					JunkScanAdapter.GroupInfo adRow = listItems.get(4);
					adRow.state = 3;
					Message adRefresh = Message.obtain();
					adRefresh.what = MSG_REFRESH_ADAPTER;
					adRefresh.arg1 = 4;
					handler.sendMessageDelayed(adRefresh, 100);
					break;
				case 28:
					// The 10 ms delay lets item messages already queued be handled before
					// MSG_SCAN_DONE runs onScanCompleted.
					handler.sendEmptyMessageDelayed(MSG_SCAN_DONE, 10);
					break;
				case 31:
					JunkScanAdapter.GroupInfo residualRow = listItems.get(3);
					residualRow.state = 3;
					Message residualRefresh = Message.obtain();
					residualRefresh.what = MSG_REFRESH_ADAPTER;
					residualRefresh.arg1 = 3;
					handler.sendMessageDelayed(residualRefresh, 100);
					break;
				case 32:
					onItemScanned(other);
					break;
				case 33:
					onItemScanned(other);
					break;
				case 34:
					JunkScanAdapter.GroupInfo junkRow = listItems.get(1);
					junkRow.state = 3;
					Message junkRefresh = Message.obtain();
					junkRefresh.what = MSG_REFRESH_ADAPTER;
					junkRefresh.arg1 = 1;
					handler.sendMessageDelayed(junkRefresh, 100);
					break;
				case 35:
					// Event 35 items count only while the scan is not stopped and when larger than
					// 1024 bytes; a 1024-byte item is dropped and a 1025-byte one is counted.
					if (!scanManager.isStopped() && ((JunkItem) other).getSize() > 1024) {
						onItemScanned(other);
					}
					break;
				case 36:
					onItemScanned(other);
					break;
				case 42:
					JunkScanAdapter.GroupInfo memoryRow = listItems.get(0);
					memoryRow.state = 3;
					Message memoryRefresh = Message.obtain();
					memoryRefresh.what = MSG_REFRESH_ADAPTER;
					memoryRefresh.arg1 = 0;
					handler.sendMessageDelayed(memoryRefresh, 100);
					break;
				case 43:
					onItemScanned(other);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The data source reads junkAdapter each time it is called, so it only works once
	 * onScanCompleted has built the adapter; that is also where the listener is attached to the
	 * list. setItem routes a long-click deletion through sendDeleteMessage, the same path the
	 * detail dialogs use.
	 */
	public JunkStandrandFragment() {

		longClickListener = new ItemLongClickListener(getFileManager(),
				new ItemLongClickListener.GroupedDataSource() {

					@Override
					public int getChildCount(int groupPosition) {
						return junkAdapter.getChildrenCount(groupPosition);
					}

					@Override
					public Context getContext() {

						return context;
					}

					@Override
					public Object getChild(int groupPosition, int childPosition) {
						return junkAdapter.getChild(groupPosition, childPosition);
					}

					@Override
					public void setItem(int groupPosition, int childPosition,
										JunkItem item) {
						sendDeleteMessage(groupPosition, childPosition, item);
					}

					@Override
					public JunkResult getGroup(int groupPosition) {
						return (JunkResult) junkAdapter.getGroup(groupPosition);
					}
				});
	}

	private void setupList() {

		// Reuses an existing scanAdapter, so listItems keeps pointing at the rows the scan
		// listener updates.
		if (scanAdapter == null) {
			scanAdapter = new JunkScanAdapter();
			listItems = scanAdapter.getGroups();
		}

		sizeTextView.setOnChangeUnitListener(this);
		listView.setAdapter(scanAdapter);


		// The pinned header view is inflated once with attachToRoot false; each scroll passes the
		// first visible position to updatePinnedHeader so the header follows the top row.
		listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.junk_pinned_header, listView, false));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view instanceof PinnedHeaderExpandableListView) {
					((PinnedHeaderExpandableListView) view).updatePinnedHeader(firstVisibleItem);
				}
			}

		});

		scanProgress.setMax(MAX_PROGRESS);
		scanProgress.setProgress(ZERO_VALUE);
		// CANCEL maps to code 1, which setCleanState's switch has no case for, so cleanState keeps
		// its current value (CANCEL on a new fragment).
		setCleanState(CleanState.CANCEL);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);

		setTitle(getString(R.string.app_name));
		setRightButton(R.drawable.icon_click_more, new View.OnClickListener() {
					   @Override
					   public void onClick(View view) {
						   showSettingsPopup();
					   }
				   }
		);
		// titleRightIcon is also the view that shakeAfterDelay shakes.
		titleRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openEggshellActivity();
			}
		});

		// setupEndAdView reads adIndex, which onActivityCreated sets before calling setupList.
		setupEndAdView();

	}

	private void setupEndAdView() {

		// Fills the end-screen slot only when all five views were found in onCreateView. Each call
		// adds another "AD" label to endAdChoicesView.
		if (endAdMediaView != null && endAdIconView != null && endAdTitleView != null && endAdContentView != null && endAdButton != null) {

			endAdMediaView.setBackgroundResource(SecurityApplication.getInstance().recommendIcons[adIndex]);
			endAdIconView.setImageResource(SecurityApplication.getInstance().recommendLogos[adIndex]);
			endAdTitleView.setText(SecurityApplication.getInstance().recommendApps[adIndex]);
			endAdContentView.setText(SecurityApplication.getInstance().recommendApps[adIndex + 3]);
			endAdButton.setText(R.string.Install);
			TextView adText = new TextView(context);
			adText.setText("AD");
			adText.setTextSize(12);

			endAdChoicesView.addView(adText);
			endAdButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both the button and the media view open the store page for the package at
					// adIndex, read at click time.
					if (adIndex != 3)
						PackageUtils.openMarketDetail(getActivity(),
								SecurityApplication.getInstance().recommendPackageNames[adIndex]);
				}
			});
			endAdMediaView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adIndex != 3)
						PackageUtils.openMarketDetail(getActivity(),
								SecurityApplication.getInstance().recommendPackageNames[adIndex]);
				}
			});
		}


	}

	/**
	 * Handles the settings popup items bound in showSettingsPopup; each branch acts and then
	 * dismisses the popup.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.popup_menu_white_list:
				startActivity((new Intent(getActivity(), WhiteListActivity.class)));
				dismissSettingsPopup();
				break;
			case R.id.popup_menu_share:
				DeviceUtils.shareApp(getActivity());
				dismissSettingsPopup();
				break;
			case R.id.popup_menu_comment:
				// registerHomeKeyReceiver runs 2.1 s after the rating page opens, whether or not the
				// user has come back, unless this fragment is destroyed first.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						registerHomeKeyReceiver();

					}
				}, 2100);
				PackageUtils.openMarketDetail(context, context.getPackageName());
				AnalyticsUtils.logEvent(context, "qingliye_dingbu_5 star high praise");
				PrefsUtils.putValue(context, "is_praise", true);

				dismissSettingsPopup();
				break;
			case R.id.popup_menu_feedback_us:
				DeviceUtils.sendFeedback(getActivity());
				dismissSettingsPopup();
				break;
			case R.id.popup_menu_setting_us:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				dismissSettingsPopup();
				break;
			case R.id.popup_menu_about_us:
				startActivity(new Intent(getActivity(), AboutUsActivity.class));
				dismissSettingsPopup();
				break;
			case R.id.popup_menu_update:
				// checkUpdate answers through this Handler: a message with what 1 carries a "str"
				// bundle value shown as a toast, and any other code is ignored.
				CleanDialogs.checkUpdate(1, context, new Handler() {
					@Override
					public void handleMessage(Message msg) {

						switch (msg.what) {
							case 1:
								String str = msg.getData().getString("str");
								Toast.makeText(context, "" + str, Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
						}
					}
				});

				dismissSettingsPopup();
				break;
			default:
				break;
		}
	}

	private void openEggshellActivity() {

		// Started from a tap on the title icon bound in setupList.
		startActivity(new Intent(context, PaintedEggshellActivity.class));
	}


	private void initStatusAnimators() {
		// cacheHolder and cleanHolder are created without a view. levelIndicator must exist before
		// the first MSG_UPDATE_SIZE, and onActivityCreated runs this before checkCleanInterval can
		// start the scan.
		cacheHolder = new StatusColorAnimator();
		cleanHolder = new StatusColorAnimator();
		levelIndicator = new StatusColorAnimator();

		levelIndicator.setBackgroundView(rootLayout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getContext();
		WindowFlags.enableHardwareAcceleration(getActivity());
		// fragmentView is the view returned by BaseFragment.onCreateView, and every lookup below
		// searches it.
		fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		titleLayout = (RelativeLayout) fragmentView
				.findViewById(R.id.rl_title);
		titleRightIcon = (ImageView) fragmentView
				.findViewById(R.id.title_right_sc);
		unitText = (TextView) fragmentView
				.findViewById(R.id.tv_unit);
		// Unit shown before the first size change; setUnitText replaces it when sizeTextView
		// reports a new unit.
		unitText.setText("KB", TextView.BufferType.SPANNABLE);
		sizeTextView = (DrawSizeTextView) fragmentView
				.findViewById(R.id.dv_size);

		// totalSize is 0 on a new fragment, so this starts the counter from zero.
		sizeTextView.animateSize(totalSize);
		listView = (PinnedHeaderExpandableListView) fragmentView.findViewById(R.id.clean_list_lv);
		scanPathText = (TextView) fragmentView
				.findViewById(R.id.tv_scan_path);
		scanContentArea = fragmentView
				.findViewById(R.id.ll_scan_content_area);
		bottomStatusText = (TextView) fragmentView
				.findViewById(R.id.tv_bottom_status_text);
		toBeClearedView = fragmentView
				.findViewById(R.id.tv_to_be_clear);
		backgroundView = fragmentView.findViewById(R.id.iv_bg);
		scanProgress = (ProgressBar) fragmentView
				.findViewById(R.id.junk_standard_scan_progress);
		popupShadow = fragmentView
				.findViewById(R.id.popup_menu_shadow_view);
		rootLayout = fragmentView
				.findViewById(R.id.ll_root);
		cleanerLayout = (RelativeLayout) fragmentView.findViewById(R.id.layout_cleaner);
		cleanerEndLayout = (RelativeLayout) fragmentView.findViewById(R.id.layout_cleaner_end);

		// An empty listener makes the end layout clickable, so it takes taps instead of letting
		// them reach the list beneath it.
		cleanerEndLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		rootContainer = (ViewGroup) fragmentView.findViewById(R.id.rootView);
		facebookContainer = (ViewGroup) fragmentView.findViewById(R.id.facebook);
		adWrapContainer = (ViewGroup) fragmentView.findViewById(R.id.ad_wraps);
		endActivityAdContainer = (ViewGroup) fragmentView.findViewById(R.id.include_endactivity_ad);
		admobContainer = (LinearLayout) fragmentView.findViewById(R.id.admob);
		nativeAdIconView = (ImageView) fragmentView.findViewById(R.id.native_ad_icons);
		nativeAdTitleView = (TextView) fragmentView.findViewById(R.id.native_ad_titles);
		nativeAdBodyView = (TextView) fragmentView.findViewById(R.id.native_ad_bodys);
		adMediaView = (MediaView) fragmentView.findViewById(R.id.native_ad_medias);
		adChoicesContainer = (LinearLayout) fragmentView.findViewById(R.id.ic_icons);
		adSocialView = (TextView) fragmentView.findViewById(R.id.native_ad_social_context);
		// screen width minus a 56dp margin
		int adHeight = com.evralio.wakeup.battery.support.DeviceUtils.getScreenWidth(SecurityApplication.getInstance())
				- com.evralio.wakeup.battery.support.DeviceUtils.dpToPx(SecurityApplication.getInstance(), 56.0F);
		ViewGroup.LayoutParams para;
		para = adMediaView.getLayoutParams();
		// The media area gets half the screen width less 56dp. For a 1080-pixel screen where
		// dpToPx returns 168 for 56dp, the height is (1080 - 168) / 2 = 456 px.
		para.height = adHeight / 2;
		adMediaView.setLayoutParams(para);

		adCtaView = (FlashTextView) fragmentView.findViewById(R.id.native_ad_call_to_actions);
		// Inflated with attachToRoot false, so the guide view is not added to rootContainer here.
		downloadGuideView = (RelativeLayout) inflater.inflate(R.layout.include_guide_app_download, rootContainer, false);
		downloadCtaView = (FlashTextView) downloadGuideView.findViewById(R.id.download_ad_call_to_actions);
		downloadAdView = downloadGuideView.findViewById(R.id.download_ad);
		downloadRandomAppView = (TextView) downloadGuideView.findViewById(R.id.download_random_app);
		guideLayout = new GuideLayout(SecurityApplication.getInstance());
		endActivityAdView = fragmentView.findViewById(R.id.include_endactivity_ad);

		endAdMediaView = (MediaView) fragmentView.findViewById(R.id.end_ad_medias);
		endAdIconView = (ImageView) fragmentView.findViewById(R.id.ad_icon);
		endAdTitleView = (TextView) fragmentView.findViewById(R.id.ad_text);
		endAdContentView = (TextView) fragmentView.findViewById(R.id.ad_content);
		endAdButton = (FlashTextView) fragmentView.findViewById(R.id.ad_button);
		endAdChoicesView = (LinearLayout) fragmentView.findViewById(R.id.choices_view);
		endAdSocialView = (TextView) fragmentView.findViewById(R.id.native_ad_social);

		adGradientView = (ImageView) fragmentView.findViewById(R.id.ad_background_gradient);
		// Starts the title-icon shake loop; see shakeAfterDelay for how many shakes follow.
		shakeAfterDelay(animationStep);

		return fragmentView;
	}


	@Override
	public int getLayoutId() {
		return R.layout.activity_gc_main_layout;
	}


	/**
	 * Finds the visible row whose ViewTag matches both positions (group rows are tagged with
	 * childPosition -1). It slides that row left by the list width while fading it, then shrinks
	 * its height, and only after that calls removeItem. If no visible row matches, the method
	 * returns and removeItem is not called.
	 */
	public void animateChildRemoval(final int groupPosition,
									final int childPosition) {

		final AbsListView listView = this.listView;

		int width = listView.getWidth();
		LinearLayout viewToRemove = null;

		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = listView.getChildAt(i);
			// Only LinearLayout children are checked; their tags are set in getGroupView and
			// getChildView.
			if (!(child instanceof LinearLayout))
				continue;
			ViewTag tag = (ViewTag) ((LinearLayout) child).getTag();
			if (tag.groupPosition == groupPosition
					&& tag.childPosition == childPosition) {
				viewToRemove = (LinearLayout) child;
				break;
			}
		}

		if (viewToRemove == null)
			return;

		/* Fade out the view to be deleted and animate it out at the same time. */
		final long animationDuration = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
		final View mainLayout = viewToRemove.findViewById(R.id.main_layout);

		ViewPropertyAnimator.animate(mainLayout).translationX(-width).alpha(0.0f)
				.setDuration(animationDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
                        /*
                         * Once opacity of deleted item hits zero, change its layout parameters so
                         * its height approaches zero until and remove it from adapter.
                         */
						final ViewGroup.LayoutParams layoutParams = mainLayout
								.getLayoutParams();
						final int originalHeight = mainLayout.getHeight();

						// Height steps down from the measured value to 1 over the same duration; a
						// 144-pixel row ends at 1 pixel before removeItem runs.
						ValueAnimator animator = ValueAnimator.ofInt(
								originalHeight, 1).setDuration(animationDuration);

						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator valueAnimator) {
								layoutParams.height = (Integer) valueAnimator
										.getAnimatedValue();
								mainLayout.setLayoutParams(layoutParams);
							}
						});

						animator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// Data removal happens only here, at the end of the shrink, so the
								// list redraws once the row has already collapsed.
								removeItem(groupPosition, childPosition);
								ViewHelper.setAlpha(mainLayout, 1F);
								ViewHelper.setTranslationX(mainLayout, 0);
                                /* Change the layout back after deletion so it may be recycled. */
								ViewGroup.LayoutParams layoutParams = mainLayout
										.getLayoutParams();
								layoutParams.height = originalHeight;
								mainLayout.setLayoutParams(layoutParams);
							}
						});
						animator.start();
					}
				});
	}

	/**
	 * A childPosition of -1 drops the whole visible row through removeChild. Any other value
	 * removes one child inside the row through updateChildSize, which also drops the row once it
	 * is empty. If no rows remain, the result screen is shown with 0 bytes.
	 */
	private void removeItem(int groupPosition, int childPosition) {
		if (childPosition == -1) {
			junkAdapter.removeChild(groupPosition);
		} else {
			junkAdapter.updateChildSize(groupPosition, childPosition);
		}
		if (junkAdapter.getGroupCount() == 0) {
			showCleanResultDelayed(0);

		} else {

			refreshListAndTotal();
		}

	}

	/**
	 * Redraws the list and recomputes selectedSize from every row's sumSelected;
	 * MSG_UPDATE_SELECTED then updates the texts and runs the slow progress fill. Nothing is
	 * posted when the adapter has no rows.
	 */
	private void refreshListAndTotal() {
		if (junkAdapter.getGroupCount() != 0) {
			junkAdapter.notifyDataSetChanged();
			this.selectedSize = junkAdapter.totalSelectedSize();

			handler.sendEmptyMessage(MSG_UPDATE_SELECTED);
		}
	}

	/**
	 * Each call adds 100 (1 percent) to progress but never beyond 9000, so the bar stays short of
	 * full until the scan ends; starting from 4000, 50 items bring it to 9000, where it stays. A
	 * null item only advances progress.
	 */
	private void onItemScanned(Object item) {
		progressValue = progressValue + 100;

		if (progressValue >= (9000)) {
			progressValue = 9000;
			scanProgress.setProgress(progressValue);
		} else
			scanProgress.setProgress(progressValue);
		if (item != null) {
			// Process items report their label as the scan text; any other object is cast to
			// JunkItem and reports its path or name. Both add to totalSize, and to selectedSize
			// only when selected.
			if (item instanceof AppProcessItem) {
				AppProcessItem processItem = (AppProcessItem) item;
				if (processItem.isSelected()) {
					this.selectedSize += processItem.getSize();
				}
				this.totalSize += processItem.getSize();
				sendPackageMessage(processItem);
			} else {
				JunkItem junkItem = (JunkItem) item;
				sendScanPathMessage(junkItem);
				if (junkItem.isSelected()) {
					this.selectedSize += junkItem.getSize();
				}
				this.totalSize += junkItem.getSize();
			}

			handler.sendEmptyMessage(MSG_UPDATE_SIZE);

		}

	}


	/**
	 * Uses the first non-null of path, display name and name, shown 100 ms later through
	 * MSG_SHOW_PATH; when all three are null nothing is shown.
	 */
	private void sendScanPathMessage(JunkItem item) {
		String string = null;
		if (item.getPath() != null) {
			string = item.getPath();
		} else if (item.getDisplayName() != null) {
			string = item.getDisplayName();
		} else if (item.getName() != null) {
			string = item.getName();

		}
		if (string != null) {
			Message msg = Message.obtain();
			msg.obj = string;
			msg.what = MSG_SHOW_PATH;
			handler.sendMessageDelayed(msg, 100);
		}
	}

	private void sendPackageMessage(AppProcessItem appProcessItem) {
		String pkg = appProcessItem.getLabel();
		if (pkg != null) {
			Message msg = Message.obtain();
			msg.obj = pkg;
			msg.what = MSG_SHOW_PATH;
			handler.sendMessageDelayed(msg, 100);
		}
	}


	private void startScanner() {
		// Clears CleanerManager's state from any earlier run before a new ScanTask reports into
		// it.
		if (CleanerManager.getInstance() != null)
			CleanerManager.getInstance().clearAll();
		scanManager = new ScanTask(scanListener);
		scanManager.start();
		// One second after the scan starts, the fast fill begins climbing by 1000 every 100 ms up
		// to 4000.
		handler.sendEmptyMessageDelayed(MSG_PROGRESS_FAST, 1000);
	}

	private void setupCleanButton() {
		bottomStatusText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps act only in CLEAN (start cleaning) and CANCEL (cancel the scan); every
				// other state ignores them.
				switch (cleanState) {
					case CLEAN:
						cleanRequested = true;
						startClean();

						String currentTime = TimeUtils.getCurrentTime();
						// checkCleanInterval later reads this "cleanertime" value to decide
						// whether to scan again.
						PrefsUtils.putValue(getActivity(), "cleanertime", currentTime);
						AnalyticsUtils.logEvent(context, "qingliye_dibu_qingli");

						break;
					case CANCEL:
						stopRequested = true;
						if (scanManager != null) {
							scanManager.cancel();
							AnalyticsUtils.logEvent(context, "qingliye_dibu_zanting");
						}
						break;
					default:
						break;
				}

			}
		});
	}

	/**
	 * Maps each CleanState to the code setCleanState switches on: CANCEL 1, CLEAN 2, FINISH 3,
	 * CLEANING 4, CLEANUPTHE 5. The cases therefore depend on these codes, not on the enum order.
	 * If a constant is absent at run time, the NoSuchFieldError is caught and its slot stays 0,
	 * which hits the default case.
	 */
	static class CleanStateMap {
		static final int[] ordinals;

		static {
			ordinals = new int[CleanState.values().length];
			try {
				ordinals[CleanState.CLEANUPTHE.ordinal()] = 5;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				ordinals[CleanState.CLEANING.ordinal()] = 4;
			} catch (NoSuchFieldError ignored) {
			}

			try {
				ordinals[CleanState.CLEAN.ordinal()] = 2;
			} catch (NoSuchFieldError ignored) {
			}

			try {
				ordinals[CleanState.FINISH.ordinal()] = 3;
			} catch (NoSuchFieldError ignored) {
			}

			try {
				ordinals[CleanState.CANCEL.ordinal()] = 1;
			} catch (NoSuchFieldError ignored) {
			}

		}
	}


	/**
	 * Does nothing while the fragment has no activity. Codes 2 to 5 store the new state. Code 2
	 * also resets the button text and background, 4 hides ll_clean and shows the cleaning label,
	 * and 5 shows the cleaning label. Code 1 (CANCEL) falls to the default case and leaves
	 * cleanState unchanged.
	 */
	private void setCleanState(CleanState state) {
		if (getActivity() != null)
			switch (CleanStateMap.ordinals[(state.ordinal())]) {
				case 2:
					cleanState = state;

					if (isAdded() && bottomStatusText != null) {
						bottomStatusText.setText(getString(R.string.sys_cache_one_tap_boost));
						bottomStatusText.setBackgroundResource(R.drawable.corners_b);
					}
					break;
				case 3:
					cleanState = state;
					break;
				case 4:
					cleanState = state;
					if (bottomStatusText != null) {
						findView(R.id.ll_clean).setVisibility(View.GONE);
						bottomStatusText.setText(getString(R.string.btn_cleaning));
					}
					break;
				case 5:
					cleanState = state;
					if (isAdded() && bottomStatusText != null) {
						bottomStatusText.setText(getString(R.string.btn_cleaning));
					}
					break;
				default:
					break;
			}

	}

	/**
	 * Runs 2.1 s after the rating page is opened. It shows the guide overlay and listens for the
	 * close-system-dialogs broadcast; homeKeyRegistered lets onDestroy unregister the receiver if
	 * the home key never arrived.
	 */
	public void registerHomeKeyReceiver() {
		guideLayout.show();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(homeKeyReceiver, filter);
		homeKeyRegistered = true;

	}

	/**
	 * The close-system-dialogs broadcast carries a "reason" extra. Only the "homekey" reason
	 * dismisses the overlay and unregisters the receiver; other reasons, or none, leave it
	 * listening.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		final String DIALOG_REASON_KEY = "reason";
		final String DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(DIALOG_REASON_KEY);
				if (reason == null) {
					return;
				}
				if (reason.equals(DIALOG_REASON_HOME_KEY)) {
					guideLayout.dismiss();
					if (homeKeyReceiver != null)
						context.unregisterReceiver(homeKeyReceiver);
					homeKeyRegistered = false;
				}
			}
		}
	};


	public void showCleanResultDelayed(final long mCleaningSize) {

		// The spin length comes from the "animation_time" preference, 5000 ms when unset.
		animationTime = PrefsUtils.getInt(context, "animation_time", 5000);

		showCleanResult(mCleaningSize, animationTime);
	}

	/**
	 * Shows the end layout, starts the result animation and stores the cleaned size and a return
	 * flag in preferences.
	 */
	private void showCleanResult(long mCleaningSize, int timeWithSize) {
		cleanerEndLayout.setVisibility(View.VISIBLE);

		playCleanAnimation(mCleaningSize, timeWithSize);
		// The size is stored as an int, so values above 2,147,483,647 bytes are stored as that.
		PrefsUtils.putValue(context, "clean_junks", (int) Math.min(mCleaningSize, Integer.MAX_VALUE));
		PrefsUtils.putValue(context, "is_clean_back", true);
		// "clean_time" counts only cleans that removed bytes: a 0-byte result leaves it unchanged,
		// and a later 2 MB clean raises it by one.
		if (mCleaningSize > 0) {
			int count = PrefsUtils.getInt(context, "clean_time", 0);
			PrefsUtils.putValue(context, "clean_time", count + 1);
		}


	}

	/**
	 * The sequence is: turnIcon spins for time ms, flips from 0 to 90 degrees over 500 ms, swaps
	 * to pic_last_2 while edge-on, flips on to 180 degrees, and then rootContainer changes to
	 * include_round_turn_end. After that the result text slides in, the ad container slides in,
	 * and its end picks which ad to show. With time 0 the spin ends at once, but the two flips
	 * still take 1 s.
	 */
	private void playCleanAnimation(final long mCleaningSize, int time) {
		cleanedCacheSize = JunkCacheManager.getInstance().getCacheSize();

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.disk_clean_group_loading_anim);
		animation.setDuration(time);
		if (turnIcon == null) {
			turnIcon = (ImageView) findView(R.id.disk_clean_turn);
		}
		turnIcon.clearAnimation();
		turnIcon.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("JunkStandrandFragment", "onAnimationStart: 1111");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(turnIcon, "rotationY", new float[]{0.0F, 90.0F});
				objectAnimator.setDuration(500);
				objectAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);

						// splitSize returns the value at index 0 and the unit at index 1; both are
						// used in the result text after the transition.
						final String[] formatSize = DeviceUtils.splitSize(mCleaningSize);
						turnIcon.setBackgroundResource(R.drawable.pic_last_2);


						ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(turnIcon, "rotationY", new float[]{90.0F, 180.0F});
						objectAnimator.setDuration(500);
						// start() comes before addListener, but a 500 ms animation cannot end
						// before the listener is added on this same thread.
						objectAnimator.start();
						objectAnimator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);

								endActivityAdContainer.setVisibility(View.GONE);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
								rootContainer.setLayoutParams(layoutParams);
								// TransitionManager.go swaps rootContainer's children for
								// include_round_turn_end and animates the bounds changes with
								// ChangeBounds.
								Scene scene = Scene.getSceneForLayout(rootContainer, R.layout.include_round_turn_end, context);
								ChangeBounds changeBounds = new ChangeBounds();
								changeBounds.addListener(new Transition.TransitionListenerAdapter() {
									@Override
									public void onTransitionStart(Transition transition) {
										fadeInView(adGradientView);
									}

									@Override
									public void onTransitionEnd(Transition transition) {
										// These lookups run after the transition, so they find
										// views from the new scene layout.
										headContainer = (ViewGroup) findView(R.id.ll_head);
										veryCleanText = (TextView) findView(R.id.veryclean);
										// If more than 0 bytes were cleaned, the text is the
										// cleaned-result string built from the value and unit;
										// otherwise it is the "very clean" string.
										if(mCleaningSize>0){

											String value = formatSize[0];
											String unit = formatSize[1];
											veryCleanText.setText(Html.fromHtml(SecurityApplication.getInstance().getString(R.string.this_time_cleaned_result, value, unit)));

										}else
										{
											veryCleanText.setText(SecurityApplication.getInstance().getString(R.string.veryclean));

										}
										Animation animationVeryclean = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
										animationVeryclean.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {

											}

											@Override
											public void onAnimationEnd(Animation animation) {
												Animation animationAd = AnimationUtils.loadAnimation(context, R.anim.image_push_top_in);
												animationAd.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {

													}

													@Override
													public void onAnimationEnd(Animation animation) {
														// Ad order: a cached NativeAd comes first, and the
														// cached express view is then dropped. If only the
														// express view is cached, it is shown and a new one
														// is loaded 10 s later. With neither, a
														// recommendation is shown and a load starts. The 10
														// s delay uses a new Handler, so onDestroy's
														// removeCallbacksAndMessages does not cancel it.
														if (SecurityApplication.nativeAd != null) {
															fillNativeAdView(SecurityApplication.nativeAd, facebookContainer);
															SecurityApplication.expressAdView = null;
														} else if (SecurityApplication.expressAdView != null) {

															attachAdView();
															new Handler().postDelayed(new Runnable() {
																@Override
																public void run() {
																	loadAdmobView();
																}
															}, 10000);

														} else {
															showRecommendAd();
															loadAdmobView();
														}

													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												// The ad container becomes visible with the slide-in
												// animation, and the ad is chosen only when that
												// animation ends.
												admobContainer.setAnimation(animationAd);
												admobContainer.setVisibility(View.VISIBLE);
											}

											@Override
											public void onAnimationRepeat(Animation animation) {

											}
										});

										veryCleanText.setAnimation(animationVeryclean);
										veryCleanText.setVisibility(View.VISIBLE);

									}

									@Override
									public void onTransitionCancel(Transition transition) {

									}

									@Override
									public void onTransitionPause(Transition transition) {

									}
								});
								TransitionManager.go(scene, changeBounds);
							}
						});


					}
				});
				objectAnimator.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

		});


		animation.startNow();
	}

	/**
	 * Binds the NativeAd's title, body, media, social text, call to action and icon, adds an
	 * AdChoicesView, registers root for interaction, and then shows root and hides admobContainer.
	 * Each call adds another AdChoicesView to adChoicesContainer.
	 */
	public void fillNativeAdView(NativeAd nativeAd, ViewGroup root) {
		AnalyticsUtils.logEvent(context, "qingliye_facebookAd google_layout");
		adMediaView.setAutoplay(AdSettings.isVideoAutoplay());
		adMediaView.setBackgroundResource(R.color.color_ad_bj);
		adMediaView.setAutoplayOnMobile(AdSettings.isVideoAutoplayOnMobile());
		nativeAdTitleView.setText(nativeAd.getAdTitle());
		nativeAdBodyView.setText(nativeAd.getAdBody());
		adMediaView.setNativeAd(nativeAd);
		AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
		adChoicesContainer.addView(adChoicesView);
		adSocialView.setText(nativeAd.getAdSocialContext());
		adCtaView.setText(nativeAd.getAdCallToAction());
		NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIconView);
		nativeAd.registerViewForInteraction(root);
		root.setVisibility(View.VISIBLE);
		admobContainer.setVisibility(View.GONE);
	}

	public void showRecommendAd() {
		if (admobContainer != null) {
			// Captured before adIndex advances, so the click listener opens the app that is shown,
			// not the next one.
			final int index = adIndex;

			this.recommendIconView = (ImageView) admobContainer.findViewById(R.id.native_ad_icon);
			this.recommendTitleView = (TextView) admobContainer.findViewById(R.id.native_ad_title);
			this.recommendBodyView = (TextView) admobContainer.findViewById(R.id.native_ad_body);
			this.recommendMediaView = (ImageView) admobContainer.findViewById(R.id.native_ad_media);
			this.recommendCtaView = (TextView) admobContainer.findViewById(R.id.native_ad_call_to_action);

			this.recommendTitleView.setText(SecurityApplication.getInstance().recommendApps[index]);
			this.recommendBodyView.setText(SecurityApplication.getInstance().recommendApps[index + 3]);
			this.recommendCtaView.setText(R.string.Install);
			this.recommendIconView.setImageResource(SecurityApplication.getInstance().recommendLogos[index]);
			this.admobContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index != 3)
						PackageUtils.openMarketDetail(getActivity(),
								SecurityApplication.getInstance().recommendPackageNames[index]);
				}
			});
			this.recommendMediaView.setBackgroundResource(SecurityApplication.getInstance().recommendIcons[index]);
			// Steps adIndex 0 to 1 to 2 and back to 0, so the next call shows the next recommended
			// app.
			if (adIndex == 0) {
				adIndex++;
			} else if (adIndex == 1) {
				adIndex++;
			} else if (adIndex == 2)
				adIndex = 0;

		}
	}

	/**
	 * admobContainer goes INVISIBLE, which keeps its space in the layout. A View can have only one
	 * parent, so the shared expressAdView is removed from any earlier parent before being added to
	 * adWrapContainer.
	 */
	public void attachAdView() {

		admobContainer.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (SecurityApplication.expressAdView != null && adWrapContainer != null) {
			if (SecurityApplication.expressAdView.getParent() == null) {
				adWrapContainer.addView(SecurityApplication.expressAdView, layoutParams);
			} else {
				((ViewGroup) SecurityApplication.expressAdView.getParent()).removeView(SecurityApplication.expressAdView);
				adWrapContainer.addView(SecurityApplication.expressAdView, layoutParams);
			}
		}


	}

	/**
	 * Does nothing for a null view; otherwise plays background_alpha as the view becomes visible.
	 */
	public void fadeInView(View view) {
		if (view != null) {
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.background_alpha));
			view.setVisibility(View.VISIBLE);
		}
	}

	public void loadAdmobView() {

		final NativeExpressAdView expressAdView = new NativeExpressAdView(context);
		expressAdView.setAdUnitId(adUnitId);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		float density = metrics.density;
		// Width in dp is pixels divided by density, rounded: 1080 px at density 3.0 gives 360.5,
		// which becomes 360, so the ad is 360 by 300. A 480-pixel-wide screen gets a height of 250
		// instead.
		int dp = (int) (widthPixels / density + 0.5f);

		AdSize adSize;
		if (widthPixels == 480)
			adSize = new AdSize(dp, 250);
		else
			adSize = new AdSize(dp, 300);

		expressAdView.setAdSize(adSize);
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true)
				.build();
		expressAdView.setVideoOptions(videoOptions);
		final VideoController controller = expressAdView.getVideoController();
		expressAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (controller.hasVideoContent()) {
					Log.d("screenLock",
							"Received an ad that contains a video asset.");
				} else {
					Log.d("screenLock",
							"Received an ad that does not contain a video asset.");
				}

				// Kept in SecurityApplication so later result screens can reuse the loaded view
				// without a new request.
				SecurityApplication.expressAdView = expressAdView;


				attachAdView();
			}

		});

		AdRequest request = new AdRequest.Builder().build();
		expressAdView.loadAd(request);
	}

	/**
	 * Reads the time stored by the clean button. With nothing stored, the default "0" starts a
	 * scan. Otherwise getTimeDiff measures in units of 60,000 ms: more than 3 units starts a scan,
	 * while 3 or fewer shows the result screen with 0 bytes and no spin. A difference of 2 shows
	 * the result; 4 starts a scan.
	 */
	public void checkCleanInterval() {

        String currentTime = TimeUtils.getCurrentTime();
        String timestamp = PrefsUtils.getStringWithDefault(getActivity(), "cleanertime", "0");
        int interval = 0;
        if (!TextUtils.isEmpty(timestamp))
            interval = TimeUtils.getTimeDiff(timestamp, currentTime, 1000 * 60);

        if (interval > 3 || "0".equals(timestamp)) {

            handler.sendEmptyMessage(MSG_START_SCAN);
            AnalyticsUtils.logEvent(context, "qingliye_immediately clean");
        } else {
            showCleanResult(0, 0);
        }
    }

	/**
	 * Builds a new PopupWindow on each call and routes every menu item to onClick. The shadow view
	 * fades in here and fades out when the popup is dismissed.
	 */
	private synchronized void showSettingsPopup() {
		View view = LayoutInflater.from(SecurityApplication.getInstance())
				.inflate(R.layout.pop_window_setting, null);
		settingsPopup = new PopupWindow(view,
				(int) getResources().getDimension(R.dimen.setting_popup_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		view.findViewById(R.id.popup_menu_white_list).setOnClickListener(this);
		view.findViewById(R.id.popup_menu_share).setOnClickListener(this);
		view.findViewById(R.id.popup_menu_comment).setOnClickListener(this);
		view.findViewById(R.id.popup_menu_feedback_us).setOnClickListener(this);
		view.findViewById(R.id.popup_menu_setting_us).setOnClickListener(this);
		view.findViewById(R.id.popup_menu_about_us).setOnClickListener(this);
		view.findViewById(R.id.popup_menu_update).setOnClickListener(this);
		settingsPopup.setAnimationStyle(R.style.popwin_anim_style);
		settingsPopup.setFocusable(true);
		settingsPopup.setOutsideTouchable(true);
		// A non-null background lets setOutsideTouchable dismiss the popup on outside touches on
		// older platform releases.
		popupBackground = new ColorDrawable(0);
		settingsPopup.setBackgroundDrawable(popupBackground);
		settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popupShadow != null) {
					popupShadow.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_out));
					popupShadow.setVisibility(View.GONE);
				}
			}
		});
		settingsPopup.update();
		settingsPopup.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT,
				(int) getResources().getDimension(R.dimen.setting_popup_xoff),
				(int) getResources().getDimension(R.dimen.setting_popup_yoff));
		if (popupShadow != null) {
			popupShadow.setVisibility(View.VISIBLE);
			popupShadow.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
		}
	}

	/**
	 * Returns true only when it closed a popup that was showing. Otherwise it detaches and drops
	 * popupBackground and returns false. It runs after each menu tap and from onDestroyView.
	 */
	private boolean dismissSettingsPopup() {
		if ((this.settingsPopup != null) && (this.settingsPopup.isShowing())) {
			if (popupShadow != null) {
				popupShadow.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						android.R.anim.fade_out));
				popupShadow.setVisibility(View.GONE);
			}
			this.settingsPopup.dismiss();
			return true;
		}
		if (this.popupBackground != null) {
			this.popupBackground.setCallback(null);
			this.popupBackground = null;
		}
		return false;
	}

	/**
	 * Keeps the fragment weakly and returns early once it has been collected; most cases read and
	 * write state through that reference.
	 */
	private class CleanHandler extends Handler {
		private WeakReference<JunkStandrandFragment> fragmentRef;

		public CleanHandler(JunkStandrandFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);

		}

		@Override
		public void handleMessage(Message msg) {
			JunkStandrandFragment fragment = this.fragmentRef.get();
			if (fragment == null)
				return;

			switch (msg.what) {
				case MSG_UPDATE_SIZE:
					// Animates the counter in CLEAN and FINISH states and sets it directly
					// otherwise, which covers every update during the scan.
					if (fragment.isCleaningState()) {
						fragment.sizeTextView.animateSize(fragment.totalSize);
					} else {
						fragment.sizeTextView.setSize(fragment.totalSize);
					}

					// Thresholds: at least 100 MiB (104,857,600 bytes) sets state 4, more than 50
					// MiB sets 2, and more than 500 KiB (512,000 bytes) sets 1; smaller totals
					// leave the indicator as it was. A 60 MiB total gives state 2.
					if (fragment.totalSize >= (100 * 1024 * 1024)) {
						fragment.levelIndicator.setState(
								4, true);
					} else if (fragment.totalSize > (50 * 1024 * 1024)) {
						fragment.levelIndicator.setState(
								2, true);
					} else if (fragment.totalSize > (500 * 1024)) {
						fragment.levelIndicator.setState(
								1, true);
					}
					break;

				case MSG_DELETE_ITEM:

					// obj is a List for thumbnails, summed by CleanerManager.totalSize, or else is
					// cast to JunkItem for its size. The size is recorded in JunkCacheManager and
					// subtracted from totalSize before the displayed number is refreshed.
					if (msg.obj != null) {
						long size = 0;
						if (msg.obj instanceof List) {
							fragment.scanManager.getSession();
							size = CleanerManager.totalSize((List) msg.obj);
						} else {
							size = ((JunkItem) msg.obj).getSize();
						}
						JunkCacheManager.getInstance().recordCleanedSizeIn(
								size, SecurityApplication.getInstance());
						fragment.totalSize -= size;
						fragment.setCleanState(CleanState.CANCEL);
						fragment.sendSizeUpdate();

					}
					// Both branches animate the row out; animateChildRemoval passes arg2 on, so
					// removeItem tells a whole-row removal (-1) from a child removal.
					if (msg.arg2 == -1) {
						fragment.handleRowDeleteMessage(msg);
					} else {
						fragment.handleChildDeleteMessage(msg);
					}
					break;

				case MSG_START_SCAN:
					// Polls every 200 ms until fragmentView has a nonzero width, meaning it has
					// been laid out. Polling stops if the activity is finishing. scanStartedAt is
					// reset on every poll, so the reported scan time counts from the final one.
					fragment.scanStartedAt = System.currentTimeMillis();
					if (fragment.fragmentView != null && fragment.fragmentView.getWidth() != 0) {
						fragment.startScanner();
						scanRunning = true;
						break;
					}
					if (fragment.getActivity() != null && fragment.getActivity().isFinishing())
						break;
					fragment.handler.sendEmptyMessageDelayed(MSG_START_SCAN, 200);
					break;

				// Starts the slow fill to full, hides the background image, and shows the selected
				// size, formatted with 2 scaled decimals, in both the path text and the button
				// label.
				case MSG_UPDATE_SELECTED: {
					fragment.handler.sendEmptyMessageDelayed(MSG_PROGRESS_SLOW, 0);
					fragment.backgroundView.setVisibility(View.GONE);

					if (fragment.isAdded()) {
						TextView pathText = fragment.scanPathText;
						pathText.setText(fragment.getString(R.string.gc_files_selected,
								SizeFormatter.formatBytesScaled(fragment.selectedSize, 2)));
						pathText.setGravity(Gravity.CENTER);
						pathText.setPadding(0, 0, 0, 0);
						fragment.bottomStatusText.setText(fragment.getString(R.string.sys_cache_one_tap_boost)
								+ " "
								+ SizeFormatter.formatBytesScaled(fragment.selectedSize, 2));
						onSelectionUpdated();
					}
					break;
				}
				case MSG_PROGRESS_FAST:
					// Starting at 0 the value goes 1000, 2000 and 3000, 100 ms apart, then 4000
					// and stops. If onItemScanned has already pushed it past 4000, the next tick
					// clamps it back to 4000.
					fragment.progressValue = fragment.progressValue + 1000;
					if (fragment.progressValue >= (4000)) {
						fragment.progressValue = 4000;
						fragment.scanProgress.setProgress(fragment.progressValue);
					} else {
						fragment.scanProgress.setProgress(fragment.progressValue);
						fragment.handler.sendEmptyMessageDelayed(MSG_PROGRESS_FAST, 100);
					}
					break;
				case MSG_PROGRESS_SLOW:
					// Climbs by 1000 every 10 ms until MAX_PROGRESS; from 9000 a single tick fills
					// the bar.
					fragment.progressValue = fragment.progressValue + 1000;
					if (fragment.progressValue >= MAX_PROGRESS) {
						fragment.progressValue = MAX_PROGRESS;
						fragment.scanProgress.setProgress(fragment.progressValue);
					} else {
						fragment.scanProgress.setProgress(fragment.progressValue);
						fragment.handler.sendEmptyMessageDelayed(MSG_PROGRESS_SLOW, 10);
					}
					break;
				case MSG_INIT_DATA:
					// Sent by the JunkListAdapter constructor; replaces the running scan sum with
					// the total of the header rows.
					fragment.totalSize = fragment.junkAdapter
							.totalGroupSize();
					fragment.sendSizeUpdate();
					break;
				case MSG_OPEN_PROMPT: {
					// Dismisses any loading dialog, then opens the store page for the package name
					// in obj. The page is opened through openMarketDetail when
					// isGooglePlayInstalled is true, otherwise through openStoreListing. A null or
					// empty name opens nothing.
					if (fragment.loadingDialog != null) {
						fragment.loadingDialog.dismiss();
						fragment.loadingDialog = null;
					}
					if (msg.obj != null && msg.obj instanceof String) {
						String pkg = (String) msg.obj;
						if (!TextUtils.isEmpty(pkg)) {
							if (PackageUtils
									.isGooglePlayInstalled(fragment.context)) {
								PackageUtils.openMarketDetail(fragment.context, pkg);
							}else{
								PackageUtils.openStoreListing(fragment.context,pkg);
							}
						}
					}
					break;
				}
				case MSG_SCAN_FINISHING:
					fragment.scanFinished = true;
					break;
				case MSG_SCAN_DONE:

					// Ignored once the activity is gone or finishing. Otherwise it buckets the
					// scan time and size, marks the scan as done in CleanerPrefs and hands over to
					// onScanCompleted.
					if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
						fragment.reportScanTime(
								System.currentTimeMillis() - fragment.scanStartedAt);
						fragment.reportScanSize(fragment.totalSize);
						scanRunning = false;
						CleanerPrefs.setIsScan(true);
						fragment.onScanCompleted();
					}


					break;
				case MSG_RANDOM_PATH:
					// Shows a random label from scanPaths every 200 ms until scanFinished is set;
					// each tick makes a new Random.
					if (fragment.scanPaths != null
							&& fragment.scanPaths.size() > 0) {
						Random rand = new Random();
						int randomNum = rand.nextInt(fragment.scanPaths.size());
						String path = fragment.scanPaths.get(randomNum);
						if (fragment.isAdded()) {
							fragment.scanPathText
									.setText(fragment.getString(R.string.gc_main_scanning, path));
						}

						if (!fragment.scanFinished)
							fragment.handler.sendEmptyMessageDelayed(MSG_RANDOM_PATH, 200);
					}
					break;
				case MSG_SHOW_PATH:
					// Shows the text from onItemScanned's path or label message, but only while
					// the fragment is attached, since getString needs it.
					if (fragment.isAdded())
						fragment.scanPathText
								.setText(fragment.getString(R.string.gc_main_scanning,
										String.valueOf(msg.obj)));
					break;
				case MSG_REFRESH_ADAPTER:
					// Refreshes the whole scan adapter after a scan listener event changed a row's
					// state.
					if(fragment.scanAdapter!=null){
						fragment.scanAdapter.notifyDataSetChanged();

					}
					break;
				default:
					break;

			}
		}
	}


	protected void handleRowDeleteMessage(Message msg) {
		// Group rows are tagged with childPosition -1 in getGroupView, so arg2 of -1 finds the row
		// view itself.
		animateChildRemoval(msg.arg1, msg.arg2);
	}

	protected void handleChildDeleteMessage(Message msg) {
		animateChildRemoval(msg.arg1, msg.arg2);
	}

	/**
	 * Stops the path ticker and switches the button to CLEAN. It builds JunkListAdapter from the
	 * scan session (its constructor posts MSG_INIT_DATA), takes totalSize from the headers and
	 * plays the shrink animations. With no rows or 0 bytes it goes straight to the result screen.
	 * Otherwise it swaps the list to junkAdapter with a layout animation and enables long-click
	 * handling.
	 */
	private void onScanCompleted() {
		AnalyticsUtils.logEvent(context, "qingliye_the scan_sweep_time:" + (System.currentTimeMillis() - scanStartTime));
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		handler.sendEmptyMessage(MSG_SCAN_FINISHING);
		setCleanState(CleanState.CLEAN);
		if (sizeTextView != null)
			sizeTextView.animateSize(totalSize);
		if (junkAdapter == null) {
			junkAdapter = new JunkListAdapter();
		}

		// Header totals replace the sum built item by item during the scan.
		this.totalSize = junkAdapter.totalGroupSize();

		refreshListAndTotal();
		playScanAnimations();
		if (junkAdapter.getGroupCount() == 0 || this.totalSize == 0) {
			showCleanResultDelayed(0);
		} else {
			listView.setAdapter(junkAdapter);
			listView.setLayoutAnimation(ListAnimations.createLayoutAnimation(2));
			listView.startLayoutAnimation();
			listView.setOnItemLongClickListener(longClickListener);
			// hasAnyGroup ignores type 7. Only when other junk exists are the type 7 item rows
			// hidden and the type 7 header, if any, marked expanded.
			if (junkAdapter.hasAnyGroup()) {
				junkAdapter.expandGroupType(7);
				JunkResult item = (JunkResult) junkAdapter.getGroup(0);
				if (item != null && item.getType() == 7) {
					item.setExpanded(true);
				}
			}
			lastRefreshTime = System.currentTimeMillis();
		}

	}

	/**
	 * Three 500 ms animators run together: the size digits shrink from 60 to 41, the unit from 60
	 * to 22, and the scan area from its current height to 140dp. The to-be-cleared label then
	 * fades in, and MSG_UPDATE_SELECTED follows 300 ms later.
	 */
	private void playScanAnimations() {
		int startHeight = scanContentArea.getHeight();
		int dp = com.evralio.wakeup.battery.support.DeviceUtils.dpToPx(context, 140);
		ObjectAnimator.ofFloat(scanContentArea, "translationX", new float[]{0, -40}).setDuration(400).setStartDelay(300);
		ValueAnimator textSizeAnimator = ValueAnimator.ofInt(60, 41);
		textSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int animatedValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();

				sizeTextView.setTextSize(animatedValue);
			}
		});
		ValueAnimator unitSizeAnimator = ValueAnimator.ofInt(60, 22);
		unitSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int animatedValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();

				unitText.setTextSize(animatedValue);
			}
		});
		final ValueAnimator animUpScanProgress = ValueAnimator.ofInt(startHeight, dp);
		animUpScanProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int height = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = scanContentArea.getLayoutParams();
				layoutParams.height = height;
				scanContentArea.setLayoutParams(layoutParams);
			}
		});
		animUpScanProgress.setDuration(500);

		unitSizeAnimator.setDuration(500);

		textSizeAnimator.setDuration(500);
		AnimatorSet sizeAnimators = new AnimatorSet();

		sizeAnimators.playTogether(textSizeAnimator, unitSizeAnimator, animUpScanProgress);
		sizeAnimators.start();

		TranslateAnimation txtRtLAni = new TranslateAnimation(
				0, -1, 0, 0);

		txtRtLAni.setDuration(400);
		txtRtLAni.setFillAfter(true);
		txtRtLAni.setStartOffset(300);
		toBeClearedView.setVisibility(View.VISIBLE);
		toBeClearedView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scan_over_alpha));
		handler.sendEmptyMessageDelayed(MSG_UPDATE_SELECTED, 300);
	}

	private void sendSizeUpdate() {

		handler.sendEmptyMessage(MSG_UPDATE_SIZE);

	}

	private void onSelectionUpdated() {
	}

	@Override
	public void setUnitText(String spannableText) {
		unitText.setText(spannableText, TextView.BufferType.SPANNABLE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Takes a snapshot of the selected bytes. With nothing selected, the result screen appears at
	 * once with 0 bytes and no spin. Otherwise the state becomes CLEANING, which blocks row
	 * clicks, and the list plays a layout animation whose end opens the result. CleanTask then
	 * starts with the shared scan listener.
	 */
	protected void startClean() {
		selectedTotal = junkAdapter.totalSelectedSize();
		updateAllSelected(selectedTotal);


		if (selectedTotal == 0) {
			showCleanResult(0, 0);
		} else {
			setCleanState(CleanState.CLEANING);
			isCleaning = true;
			junkAdapter.noopRefresh();
			listView.clearAnimation();
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.startLayoutAnimation();
				}
			}, 100);

			// This runs before the 100 ms delayed startLayoutAnimation, so the animation carrying
			// animationEndListener is the one that plays.
			listView.setLayoutAnimation(LayoutAnimations.createLayoutAnimation(animationEndListener));
			new CleanTask(scanListener).start();
			// Records selectedSize, as last recomputed by refreshListAndTotal, as the cleaned
			// amount.
			JunkCacheManager.getInstance().recordCleanedSize(this.selectedSize);
		}
	}

	/**
	 * Ignored until junkAdapter exists and while cleaning. A header toggles the hidden state of
	 * its type's item rows: a true expanded flag means expandGroupType has hidden them, so the
	 * click shows them again through collapseGroupType. Categories 1 and 14 flip cleanable and
	 * return false, leaving ExpandableListView to open or close their children. Other rows open a
	 * detail dialog and return true to consume the click.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
								int groupPosition, long id) {
		if (junkAdapter == null || isCleaning)
			return false;
		JunkResult group = (JunkResult) junkAdapter.getGroup(groupPosition);
		if (group != null) {

			if (group.getCategory() == 0) {
				if (group.isExpanded()) {
					junkAdapter.collapseGroupType(group.getType(),
							groupPosition);
				} else {
					junkAdapter.expandGroupType(group.getType());
				}
				group.setExpanded(!group.isExpanded());
			} else {
				if (group.getCategory() == 1) {
					group.setCleanable(!group.isCleanable());
					return false;
				} else if (group.getCategory() == 14) {
					group.setCleanable(!group.isCleanable());
					return false;
				} else if (group.getCategory() == 9) {
					showEmptyFolderDialog(group.getEmptyFolders(), groupPosition);
				} else if (group.getCategory() == 8)
					showThumbnailDialog(group.getThumbnails(), groupPosition);
				else {
					if (group.getAdItem() != null) {
						showAdvDialog(group.getAdItem(), groupPosition);
					} else if (group.getApkInfo() != null) {
						showApkDialog(group.getApkInfo(), groupPosition);
					} else if (group.getResidualJunk() != null) {
						showResidualDialog(group.getResidualJunk(), groupPosition);
					}

				}
			}
			return true;
		} else {

			return false;
		}
	}

	/**
	 * The dialog's button runs cleanAdvItems for this row; with a null item no dialog opens.
	 */
	private void showAdvDialog(final AdItem adItem, final int groupPosition) {
		isActivityAlive();
		AnalyticsUtils.logEvent(context, "qingliye_click adv_dialog");
		if (adItem != null)
			CleanDialogs.showAdDetailDialog(context, adItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cleanAdvItems(adItem, groupPosition);

				}
			});
	}

	/**
	 * The dialog's button runs cleanApkItems for this row; with null info no dialog opens.
	 */
	private void showApkDialog(final ApkInfo apkInfo, final int groupPosition) {
		isActivityAlive();
		AnalyticsUtils.logEvent(context, "qingliye_click apk_dialog");
		if (apkInfo != null)
			CleanDialogs.showApkDetailDialog(context, apkInfo, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cleanApkItems(apkInfo, groupPosition);

				}
			});
	}

	/**
	 * The dialog's button runs cleanEmptyFolders for this row.
	 */
	private void showEmptyFolderDialog(final EmptyFolderJunk emptyFolder, final int groupPosition) {
		isActivityAlive();
		AnalyticsUtils.logEvent(context, "qingliye_click empty folders_dialog");
		if (emptyFolder != null)
			CleanDialogs.showEmptyFolderDialog(context, emptyFolder, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cleanEmptyFolders(emptyFolder, groupPosition);

				}
			});
	}

	/**
	 * Opens only while isActivityAlive reports true and the junk is present; the button runs
	 * cleanResidual.
	 */
	private void showResidualDialog(final ResidualJunk residualJunk, final int groupPosition) {
		AnalyticsUtils.logEvent(context, "qingliye_click residual_dialog");
		if (isActivityAlive() && residualJunk != null)
			CleanDialogs.showResidualDialog(context, residualJunk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cleanResidual(residualJunk, groupPosition);

				}
			});
	}

	/**
	 * Opens only while isActivityAlive reports true; the button removes this one cache child
	 * through cleanCacheItem.
	 */
	private void showCacheDialog(final SdCacheGroup.SdCacheItem cacheItem, final int groupPosition, final int childPosition) {
		if (isActivityAlive() && cacheItem != null)
			CleanDialogs.showAppCacheDialog(context, cacheItem, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cleanCacheItem(cacheItem, groupPosition, childPosition);

				}
			});
	}

	/**
	 * The dialog's button opens the app's settings page; on return, onActivityResult re-checks the
	 * app's cache size.
	 */
	private void showAppDialog(final AppJunkItem appItem, final int groupPosition, final int childPosition) {
		if (getActivity() == null || appItem == null)
			return;

		CleanDialogs.showAppJunkDialog(context, appItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openAppSettings(appItem, groupPosition, childPosition);

			}
		});
	}

	/**
	 * Returns true for every child click once the adapter exists and no clean is running. Only
	 * SdCacheItem and AppJunkItem children open dialogs.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {
		if (junkAdapter == null || isCleaning)
			return false;
		JunkItem item = (JunkItem) junkAdapter.getChild(groupPosition,
				childPosition);
		if (item instanceof SdCacheGroup.SdCacheItem) {
			SdCacheGroup.SdCacheItem cacheItem = (SdCacheGroup.SdCacheItem) item;
			showCacheDialog(cacheItem, groupPosition, childPosition);
		} else if (item instanceof AppJunkItem) {
			final AppJunkItem appItem = (AppJunkItem) item;
			showAppDialog(appItem, groupPosition, childPosition);
		}
		return true;
	}

	private void showThumbnailDialog(final List<ThumbnailItem> thumbs, final int groupPosition) {
		isActivityAlive();
		AnalyticsUtils.logEvent(context, "qingliye_click thumbnail_dialog");
		if (thumbs != null)
			CleanDialogs.showThumbnailsDialog(context, thumbs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cleanThumbnails(thumbs, groupPosition);

				}
			});

	}

	@Override
	public void onDestroyView() {
		// Still CANCEL means the state never became CLEAN, so a scan may still be running: it is
		// cancelled and the cache database closed.
		if (cleanState == CleanState.CANCEL) {
			if (scanManager != null) {
				scanManager.cancel();
			}
			if (CacheDatabase.instance != null)
				CacheDatabase.getInstance().close();
		}

		if (CleanerManager.getInstance() != null)
			CleanerManager.getInstance().clearAll();
		if (sizeTextView != null)
			sizeTextView.release();
		if (loadingIcon != null)
			loadingIcon.clearAnimation();
		AppCatalog.getInstance().release();
		dismissSettingsPopup();
		if (adLoader != null) {
			adLoader.release();
		}
		super.onDestroyView();
	}

	/**
	 * Clearing the handler cancels every pending message and the delayed registerHomeKeyReceiver
	 * post. The receiver is unregistered only if it is still registered.
	 */
	@Override
	public void onDestroy() {
		if (sizeTextView != null)
			sizeTextView.release();
		super.onDestroy();
		ImageLoader.getInstance().release();
		handler.removeCallbacksAndMessages(null);
		if (homeKeyRegistered) {
			context.unregisterReceiver(homeKeyReceiver);
			homeKeyRegistered = false;
		}
	}

	protected boolean isCleaningState() {
		// True only in CLEAN and FINISH; MSG_UPDATE_SIZE uses it to choose between animating and
		// setting the counter.
		if (cleanState == CleanState.CLEAN || cleanState == CleanState.FINISH)
			return true;
		else
			return false;
	}

	/**
	 * The runnable passes the value of animationStep before incrementing it. From onCreateView
	 * with 0, shakes happen at 5, 10, 15 and 20 s: the fourth runnable calls with 3, which
	 * schedules nothing, and animationStep ends at 4. It posts on a new Handler, so onDestroy does
	 * not cancel these posts.
	 */
	public void shakeAfterDelay(int step) {
		if (step < 3)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					shakeView(titleRightIcon);
					shakeAfterDelay(JunkStandrandFragment.this.animationStep);
					JunkStandrandFragment.this.animationStep++;
				}
			}, 5000);

	}

	/**
	 * Rocks the view between -5 and +5 degrees around its bottom centre, 80 ms per pass; 3
	 * reversing repeats give 4 passes, 320 ms in all.
	 */
	private void shakeView(View view) {
		RotateAnimation mAnimation = new RotateAnimation(-5f, +5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1f);
		mAnimation.setRepeatCount(3);
		mAnimation.setDuration(80);
		mAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(mAnimation);
	}


	/**
	 * Compares the selectedTotal field, set just before in startClean, with totalSize.
	 */
	private void updateAllSelected(long selectedTotal) {
		if (this.selectedTotal == this.totalSize)
			isAllSelected = true;
		else
			isAllSelected = false;

	}

	/**
	 * Deletion runs on a new thread; when it finishes, sendDeleteMessage posts the row removal
	 * with childPosition -1. cleanApkItems and cleanResidual follow the same pattern.
	 */
	protected void cleanAdvItems(final AdItem adItem, final int groupPosition) {
		final QueueTask<AdItem> task = new QueueTask<AdItem>();
		new Thread() {
			@Override
			public void run() {
				task.processItem(adItem);
				sendDeleteMessage(groupPosition, -1, adItem);
				AnalyticsUtils.logEvent(context, "qingliye_click adv_clean");
			}
		}.start();

	}

	protected void cleanApkItems(final ApkInfo apkInfo, final int groupPosition) {
		final QueueTask<ApkInfo> task = new QueueTask<ApkInfo>();
		new Thread() {
			@Override
			public void run() {
				task.processItem(apkInfo);
				sendDeleteMessage(groupPosition, -1, apkInfo);
				AnalyticsUtils.logEvent(context, "qingliye_click apk_clean");
			}
		}.start();
	}

	/**
	 * Cleans empty folders.
	 */
	protected void cleanEmptyFolders(final EmptyFolderJunk folder, final int groupPosition) {
		// The task takes every empty-folder path in the session. The & ~1 clears only the lowest
		// flag bit, so flags of 3 become 2 and flags of 2 stay 2.
		final PathDeleteTask pathTask = new PathDeleteTask();
		pathTask.setPendingPaths(this.scanManager.getSession()
				.getEmptyFolderPaths());
		pathTask.setFlags(pathTask.getFlags() & ~1);

		final ScanListener listener = new ScanListener() {

			@Override
			public void onScanUpdate(int method, int count, int totalCount,
									 Object state) {
				// The row is removed only when the task reports method 200; other updates are
				// ignored.
				if (method == 200) {

					sendDeleteMessage(groupPosition, -1, folder);
				}
			}

			@Override
			public void onScanItem(int method, Object item) {
			}
		};
		pathTask.setListener(listener);
		new Thread() {
			@Override
			public void run() {
				AnalyticsUtils.logEvent(context, "qingliye_click empty folders_clean");
				pathTask.execute(null);
			}
		}.start();
	}

	protected void cleanResidual(final ResidualJunk residualJunk, final int groupPosition) {
		final QueueTask<ResidualJunk> task = new QueueTask<ResidualJunk>();

		new Thread() {
			@Override
			public void run() {

				// Deletion runs off the main thread; the row removal is posted only after
				// processItem returns.
				task.processItem(residualJunk);
				sendDeleteMessage(groupPosition, -1, residualJunk);
				AnalyticsUtils.logEvent(context, "qingliye_click residual_clean");

			}
		}.start();

	}

	protected void cleanCacheItem(final SdCacheGroup.SdCacheItem cacheItem, final int groupPosition, final int childPosition) {

		// Removes a single cache child: the message carries the child position, so removeItem
		// calls updateChildSize rather than dropping the row.
		final ScanItemTask task = new ScanItemTask();
		Thread postItems = new Thread() {
			@Override
			public void run() {
				task.processItem(cacheItem);

				sendDeleteMessage(groupPosition, childPosition, cacheItem);
			}
		};

		postItems.start();

	}


	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Calls PackageManager's getPackageSizeInfo through reflection with a PackageStatsObserver
	 * argument. Any failure is printed and no callback follows.
	 */
	public void requestPackageSize(final AppJunkItem appItem) {

		// onActivityResult passes pendingPackageItem, which stays null until openAppSettings has
		// run.
		if (appItem == null)
			return;
		final String packageName = appItem.getPackageName();
		try {
			PackageManager.class.getDeclaredMethod("getPackageSizeInfo", String.class, android.content.pm.IPackageStatsObserver.class).invoke(SecurityApplication.getInstance().getPackageManager(), packageName, new PackageSizeCallback(appItem));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On API 9 and later this opens the app's details page; older releases get ACTION_VIEW with a
	 * "pkg" extra. The pending fields and request code 0 route the return through
	 * onActivityResult.
	 */
	protected void openAppSettings(final AppJunkItem appItem, final int
			groupPosition, final int childPosition) {
		Intent i = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setData(Uri.parse("package:" + appItem.getPackageName()));
		} else {
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.addCategory("android.intent.category.VOICE_LAUNCH");
			i.putExtra("pkg", appItem.getPackageName());
		}
		pendingPackageItem = appItem;
		pendingGroupPosition = groupPosition;
		pendingChildPosition = childPosition;
		startActivityForResult(i, 0);

	}

	protected void cleanThumbnails(final List<ThumbnailItem> thumbs, final int groupPosition) {
		final QueueTask<ThumbnailItem> task = new QueueTask<ThumbnailItem>();
		// The task runs the session's thumbnail queue, not the list passed in.
		task.setQueue(scanManager.getSession().getThumbnailQueue());

		new Thread() {
			@Override
			public void run() {
				// Unlike the other clean methods, the removal is posted before task.execute, so
				// the row animates out while deletion runs. obj is the whole list, which the
				// handler sums.
				Message msg = Message.obtain();
				msg.what = MSG_DELETE_ITEM;
				msg.arg1 = groupPosition;
				msg.arg2 = -1;
				msg.obj = thumbs;
				handler.sendMessage(msg);
				task.execute(null);

				AnalyticsUtils.logEvent(context, "qingliye_click thumbnail_clean");
			}
		}.start();
	}

	/**
	 * Buckets the duration into text: 0 gives "0s", 15,000 ms gives "11~20s", and 10,500 ms also
	 * gives "11~20s" because that bucket starts just above 10,000. Anything above 50,000 ms, or
	 * negative, gives ">51s".
	 */
	protected void reportScanTime(long millis) {
		HashMap<String, String> attr = new HashMap<String, String>();
		String time = "";
		if (millis == 0) {
			time = "0s";
		} else if (millis > 0 && millis <= 10 * 1000) {
			time = "1~10s";
		} else if (millis > 10 * 1000 && millis <= 20 * 1000) {
			time = "11~20s";
		} else if (millis > 20 * 1000 && millis <= 30 * 1000) {
			time = "21~30s";
		} else if (millis > 30 * 1000 && millis <= 40 * 1000) {
			time = "31~40s";
		} else if (millis > 40 * 1000 && millis <= 50 * 1000) {
			time = "41~50s";
		} else {
			time = ">51s";
		}
		attr.put("scan_time", time);
	}

	/**
	 * Buckets bytes into text: 60 MiB gives "50~100m", exactly 1 GiB (1,073,741,824, which still
	 * fits an int constant) gives "500~1024m", and anything larger, or negative, gives ">1g".
	 */
	private void reportScanSize(long totalSize) {
		HashMap<String, String> attr = new HashMap<String, String>();
		String size = "";
		if (totalSize == 0) {
			size = "0";
		} else if (totalSize > 0 && totalSize <= 50 * 1024 * 1024) {
			size = "1~50m";
		} else if (totalSize > 50 * 1024 * 1024 && totalSize <= 100 * 1024 * 1024) {
			size = "50~100m";
		} else if (totalSize > 100 * 1024 * 1024 && totalSize <= 500 * 1024 * 1024) {
			size = "100~500m";
		} else if (totalSize > 500 * 1024 * 1024 && totalSize <= 1024 * 1024 * 1024) {
			size = "500~1024m";
		} else {
			size = ">1g";
		}
		attr.put("scan_size", size);
	}

	/**
	 * Created on first use; the constructor calls this to build the long-click listener.
	 */
	private CleanOperation getFileManager() {
		if (fileManager == null) {
			fileManager = new CleanOperationImpl();
		}
		return fileManager;
	}

	private void setupToolbar() {

		setLeftButton(R.drawable.icon_click_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Chosen before setupList, whose setupEndAdView reads it.
		adIndex = random.nextInt(3);
		// Order matters: setupList needs the views bound in onCreateView, initScanData fills
		// scanPaths before the label ticker starts, and initStatusAnimators creates levelIndicator
		// before any size update. checkCleanInterval runs last, after initScanData has removed
		// stale start messages.
		setupList();
		setupCleanButton();
		initScanData();
		initStatusAnimators();
		sendScanDelayedMessage();
		setupToolbar();

		checkCleanInterval();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				// Request code 0 is the app settings page; its result re-measures the remembered
				// app's cache.
				requestPackageSize(pendingPackageItem);
				break;
		}
	}

	/**
	 * Receives package size stats. If the item's recorded size exceeds the current cacheSize, it
	 * posts a deletion for the pending positions, as they stand when the stats arrive. A recorded
	 * 5,000,000 bytes against a cacheSize of 0 removes the row.
	 */
	private class PackageSizeCallback extends PackageStatsObserver.Stub {
		private AppJunkItem item;

		public PackageSizeCallback(AppJunkItem appItem) {
			this.item = appItem;
		}

		@Override
		public void onStatsReceived(PackageStats stats, boolean succeeded) {
			if (this.item.getSize() > stats.cacheSize) {
				sendDeleteMessage(pendingGroupPosition, pendingChildPosition, item);
			}
		}
	}

	/**
	 * Each group position is one visible JunkResult in groupItems, header or item row alike. Rows
	 * flagged removable are skipped by getGroup and getGroupCount, so hiding rows shifts every
	 * later position. Children exist only for rows whose getChildItems is not empty.
	 */
	private class JunkListAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {


		/**
		 * Set by configureHeader and used by onHeaderClick and onHeaderRelease when the pinned
		 * header is tapped.
		 */
		private int headerPosition;
		private JunkResult headerGroup;

		public JunkListAdapter() {
			// Needs scanManager's session; the posted MSG_INIT_DATA sets totalSize from the
			// headers of this new list.
			groupItems = JunkResult.buildResults(scanManager.getSession());
			handler.sendEmptyMessage(MSG_INIT_DATA);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public Object getGroup(int groupPosition) {
			int position = 0;
			// Counts only rows that are not removable. For [H11, A (removable), B, H12], position
			// 0 is H11, 1 is B and 2 is H12, and 3 gives null. Each call walks the list from the
			// start.
			for (JunkResult item : groupItems) {
				if (item.isRemovable()) {
					continue;
				}
				if (position++ == groupPosition) {
					return item;
				}
			}
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Returns the first header of the type; item rows are skipped.
		 */
		public JunkResult findGroupByType(int type) {
			for (JunkResult item : groupItems) {
				if (item.getCategory() == 0 && item.getType() == type) {
					return item;
				}
			}
			return null;
		}

		/**
		 * A recycled view may hold either kind of row, so each branch sets the visibility of both
		 * the header half and the item half. The type-to-drawable mapping matches the one in
		 * configureHeader.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				convertView = layoutInflater.inflate(R.layout.adapter_junk_data_group_item, null);
			}
			View headExpandLayout = convertView.findViewById(R.id.header_layout);
			ImageView headGroupIcon = (ImageView) headExpandLayout.findViewById(R.id.head_junk_sort_icon);
			TextView headGroupTitle = (TextView) headExpandLayout.findViewById(R.id.head_junk_sort_label);
			final CheckBox headSelectbox = (CheckBox) headExpandLayout.findViewById(R.id.head_junk_title_cb);
			TextView headGroupSize = (TextView) headExpandLayout.findViewById(R.id.head_junk_sort_status);
			ImageView headBackground = (ImageView) headExpandLayout.findViewById(R.id.head_group_has_more);
			View expandLayout = convertView.findViewById(R.id.main_layout);
			ImageView junkIcon = (ImageView) convertView.findViewById(R.id.junk_sort_icon);
			TextView junkTitle = (TextView) convertView.findViewById(R.id.junk_sort_label);
			TextView infoText = (TextView) convertView.findViewById(R.id.junk_sort_detail);
			// Default description, replaced later for apk rows and process rows.
			infoText.setText(getString(R.string.suggest_clean));
			final CheckBox selectbox = (CheckBox) convertView.findViewById(R.id.junk_title_cb);
			TextView junkSize = (TextView) convertView.findViewById(R.id.junk_size);

			ImageView junkSortExpand = (ImageView) convertView.findViewById(R.id.iv_group_has_more);

			View childContainer = convertView.findViewById(R.id.adapter_junk_data_group_view);
			final JunkResult group = (JunkResult) getGroup(groupPosition);
			if (group != null) {
				final AdItem adItem = group.getAdItem();
				final ApkInfo apkInfo = group.getApkInfo();
				final ResidualJunk junk = group.getResidualJunk();
				if (group.getCategory() == 0) {

					headExpandLayout.setVisibility(View.VISIBLE);
					expandLayout.setVisibility(View.GONE);
					String groupTitle = null;
					int groupBg = 0, groupIcon = 0, groupColorId = 0;
					if (group.getType() == 11) {
						groupBg = JunkScanAdapter.groupBackgrounds[1];
						groupIcon = R.drawable.icon_clean_cache_files;
						groupTitle = getString(R.string.junk_files);
						groupColorId = R.color.color_df000000;
					} else if (group.getType() == 12) {
						groupBg = JunkScanAdapter.groupBackgrounds[2];
						groupIcon = R.drawable.icon_clean_remnants;
						groupTitle = getString(R.string.unistall_residual);
						groupColorId = R.color.color_df000000;
					} else if (group.getType() == 13) {
						groupBg = JunkScanAdapter.groupBackgrounds[3];
						groupIcon = R.drawable.icon_clean_installation_package;
						groupTitle = getString(R.string.useless_apk_title);
						groupColorId = R.color.color_df000000;
					} else if (group.getType() == 17) {
						groupBg = JunkScanAdapter.groupBackgrounds[4];
						groupIcon = R.drawable.icon_clean_ad;
						groupTitle = getString(R.string.ad_junk);
						groupColorId = R.color.color_df000000;
					} else if (group.getType() == 7) {
						groupBg = JunkScanAdapter.groupBackgrounds[0];
						groupIcon = R.drawable.icon_clean_acceleration_phone;
						groupTitle = getString(JunkScanAdapter.groupTitles[0]);
						groupColorId = JunkScanAdapter.groupTextColors[0];
					}

					headBackground.setImageResource(groupBg);
					headGroupIcon.setImageResource(groupIcon);
					headGroupTitle.setText(groupTitle);

					headGroupTitle.setTextColor(getActivity().getResources().getColor(groupColorId));
					headGroupSize.setText(SizeFormatter.formatBytesScaled(group.getTotalSize(), 2));
				} else {
					if (apkInfo != null) {
						headExpandLayout.setVisibility(View.GONE);
						expandLayout.setVisibility(View.VISIBLE);
						bindApkView(apkInfo, junkIcon, junkTitle, infoText, junkSize);
					} else if (junk != null) {
						headExpandLayout.setVisibility(View.GONE);
						expandLayout.setVisibility(View.VISIBLE);
						bindResidualView(junk, junkIcon, junkTitle, infoText, junkSize);
					} else if (adItem != null) {
						headExpandLayout.setVisibility(View.GONE);
						expandLayout.setVisibility(View.VISIBLE);
						bindAdvView(adItem, junkIcon, junkTitle, infoText, junkSize);
					} else {
						headExpandLayout.setVisibility(View.GONE);
						expandLayout.setVisibility(View.VISIBLE);
						junkTitle.setTextColor(getActivity().getResources().getColor(R.color.color_333333));

						if (group.getType() == 11) {
							switch (group.getCategory()) {
								case 1:
									junkTitle.setText(getString(R.string.sys_cache));
									junkIcon.setImageResource(R.drawable.icon_bg_system);
									junkSize.setText(SizeFormatter.formatBytesScaled(group.sumAppCacheSize(), 2));
									break;
								case 8:
									junkTitle.setText(getString(R.string.gallery_thumbnails));
									junkIcon.setImageResource(R.drawable.icon_bg_pic);
									junkSize.setText(SizeFormatter.formatBytesScaled(group.sumThumbnailSize(), 2));
									break;
								case 9:
									junkTitle.setText(getString(R.string.empty_folder));
									junkIcon.setImageResource(R.drawable.icon_bg_folder);
									junkSize.setText(SizeFormatter.formatBytesScaled(group.getEmptyFolders().getSize(), 2));
									break;
								case 14:
									SdCacheGroup sdGroupCache = group.getCacheGroup();
									ImageLoader.getInstance().load(junkIcon, sdGroupCache.getPackageName(), ImageLoader.ImageSource.INSTALLED_APK);
									junkTitle.setText(getResources().getString(R.string.app_cache_junk_detail, sdGroupCache.getPath()));

									junkSize.setText(SizeFormatter.formatBytesScaled(sdGroupCache.getSize(), 2));
									break;
								default:
									break;
							}
						} else if (group.getType() == 7) {
							AppProcessItem packageItem = group.getProcess();
							if (packageItem != null) {
								junkTitle.setText(packageItem.getLabel());
								junkTitle.setTextColor(getActivity().getResources().getColor(R.color.color_333333));

								PackageInfo packageInfo;
								try {
									packageInfo = getActivity().getPackageManager().getPackageInfo(packageItem.getPackageName(), 0);
								} catch (Exception e) {
									e.printStackTrace();
									packageInfo = null;
								}
								if (packageInfo != null) {
									ImageLoader.getInstance().load(junkIcon, packageInfo
													.packageName,
											(ImageLoader.ImageSource.INSTALLED_APK));
								}
								junkSize.setText(SizeFormatter.formatBytesScaled(packageItem.getSize(), 2));

								infoText.setText(getString(R.string.memory_clean));
								selectbox.setChecked(packageItem.isSelected());
							}
						}
					}
				}

				// Headers show the type-wide check state from the session; item rows show their
				// own selection.
				if (group.getCategory() == 0) {
					headSelectbox.setChecked(isGroupChecked(groupPosition));
					bindGroupCheckBox(headSelectbox, groupPosition);
				} else {
					selectbox.setChecked(isItemSelected(groupPosition));
					bindGroupCheckBox(selectbox, groupPosition);
				}
				if (group.getChildItems() != null && !group.getChildItems().isEmpty()) {
					junkSortExpand.setVisibility(View.VISIBLE);
				} else
					junkSortExpand.setVisibility(View.GONE);
				if (group.getChildItems() != null && !group.getChildItems().isEmpty()) {
					childContainer.setVisibility(View.VISIBLE);
				} else
					childContainer.setVisibility(View.GONE);
				// Item backgrounds alternate by visible position, so hiding rows can change the
				// colour of the rows below.
				if (group.getType() != 0) {
					if (groupPosition % 2 == 0) {
						expandLayout
								.setBackgroundResource(R.drawable.junk_second_category_title_selector);
					} else
						expandLayout
								.setBackgroundResource(R.drawable.junk_second_category_title_odd_selector);
				}

				ViewTag tag = new ViewTag();
				tag.groupPosition = groupPosition;
				// -1 marks a group row so animateChildRemoval can find it for whole-row deletions.
				tag.childPosition = -1;
				convertView.setTag(tag);

			}
			return convertView;
		}

		public boolean isItemSelected(int groupPosition) {
			final JunkResult group = (JunkResult) getGroup(groupPosition);
			if (group != null) {
				return group.isCateSelected();
			}
			return false;
		}

		public void collapseGroupType(int type, int order) {
			for (JunkResult item : groupItems) {
				// Clears removable on every row of the type, headers included, so the hidden item
				// rows show again.
				if (item.getType() == type) {
					item.setRemovable(false);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Removes only the first header of the type and stops.
		 */
		public void removeGroupType(int type) {
			Iterator<JunkResult> iterator = groupItems.iterator();
			while (iterator.hasNext()) {
				JunkResult item = iterator.next();
				if (item.getCategory() == 0 && item.getType() == type) {
					iterator.remove();
					return;
				}
			}
		}

		private void bindResidualView(final ResidualJunk residualJunk, ImageView icon, TextView title, TextView desc, TextView size) {

			icon.setImageResource(R.drawable.icon_bg_remnants);

			title.setText(residualJunk.getPath());
			title.setTextColor(getActivity().getResources().getColor(R.color.color_333333));

			size.setText(SizeFormatter.formatBytesScaled(residualJunk.getSize(), 2));

		}

		private void bindApkView(final ApkInfo apkInfo, ImageView icon, TextView title, TextView desc, TextView size) {
			if (apkInfo != null) {
				// Statuses 0, 1 and 2 show version text, and any other status except 3 shows the
				// invalid text. Status 3 leaves the description as getGroupView set it.
				if (apkInfo.getStatus() != 3) {
					switch (apkInfo.getStatus()) {
						case 0:
							desc.setText(getString(R.string.apk_status_old, apkInfo.getVersionName()));
							break;
						case 1:
							desc.setText(getString(R.string.apk_status_install, apkInfo.getVersionName()));
							break;
						case 2:
							desc.setText(getString(R.string.apk_status_cur, apkInfo.getVersionName()));
							break;
						default:
							desc.setText(R.string.useless_apk_invalid);
							break;
					}
				}

				title.setText(apkInfo.getPath());

				size.setText(SizeFormatter.formatBytesScaled(apkInfo.getSize(), 2));
				title.setTextColor(getActivity().getResources().getColor(R.color.color_333333));


				// Installed apps use their installed icon, status 3 uses a generic icon, and the
				// rest are loaded from the file under the apk title.
				if (apkInfo.isInstalled()) {
					ImageLoader.getInstance().load(
							icon,
							apkInfo.getPackageName(),
							ImageLoader.ImageSource.INSTALLED_APK);
				} else if (apkInfo.getStatus() == 3) {
					icon.setImageResource(R.drawable.icon_bg_app);
				} else {
					ImageLoader.getInstance().load(icon, apkInfo.getTitle(),
							ImageLoader.ImageSource.UNINSTLLED_APK);

				}
			}
		}

		private void bindAdvView(final AdItem advItem, ImageView icon, TextView title, TextView desc, TextView size) {
			icon.setImageResource(R.drawable.icon_bg_ad);

			title.setText(advItem.getAdName());
			title.setTextColor(getActivity().getResources().getColor(R.color.color_333333));
			size.setText(SizeFormatter.formatBytesScaled(advItem.getSize(), 2));

		}

		/**
		 * Flips the cache item, recomputes the totals and then reports the new state to
		 * CleanerManager.
		 */
		private void bindCacheCheckBox(CheckBox checkBox, final SdCacheGroup.SdCacheItem item) {
			if (junkAdapter != null) {
				checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						item.checked = !item.checked;
						refreshListAndTotal();
						CleanerManager.submitItem(item, item.checked);
					}
				});
			}
		}

		/**
		 * The payloads are captured when the row is bound. Clicking an item row flips that payload
		 * and reports it to CleanerManager. Clicking a header sets all-selected to the opposite of
		 * its current check and applies that to the session. Every click ends with
		 * refreshListAndTotal.
		 */
		private void bindGroupCheckBox(CheckBox checkBox, final int groupPosition) {
			if (junkAdapter != null) {

				final JunkResult group = (JunkResult) getGroup(groupPosition);

				final AdItem adItem = group.getAdItem();
				final ApkInfo apkInfo = group.getApkInfo();
				final ResidualJunk residualJunk = group.getResidualJunk();
				final AppProcessItem packageItem = group.getProcess();

				View.OnClickListener clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (group.getCategory() != 0) {
							if (apkInfo != null) {
								apkInfo.setSelected(!apkInfo.isSelected());
								CleanerManager.submitItem(apkInfo, apkInfo.isSelected());

							} else if (residualJunk != null) {
								residualJunk.setSelected(!residualJunk.isSelected());
								CleanerManager.submitItem(residualJunk, residualJunk.isSelected());
							} else if (adItem != null) {
								adItem.setSelected(!adItem.isSelected());
								CleanerManager.submitItem(adItem, adItem.isSelected());
							} else if (packageItem != null) {
								packageItem.setSelected(!packageItem.isSelected());
								CleanerManager.submitItem(packageItem, packageItem.isSelected());
							} else if (group.getType() == 11) {
								switch (group.getCategory()) {
									case 1: {
										// Each child is flipped on its own, so a mixed selection
										// stays mixed but inverted: [on, off] becomes [off, on].
										List appJunkItems = group.getChildItems();
										for (AppJunkItem item : (List<AppJunkItem>) appJunkItems) {
											item.setSelected(!item.isSelected());
										}
										CleanerManager.postItems(appJunkItems, 10);

										break;
									}
									case 8: {
										List<ThumbnailItem> thumbnailItems = group.getThumbnails();
										for (ThumbnailItem item : thumbnailItems) {
											item.setSelected(!item.isSelected());

										}
										CleanerManager.postItems(thumbnailItems, 9);
										break;
									}
									case 9: {
										EmptyFolderJunk folderJunk = group.getEmptyFolders();
										folderJunk.setSelected(!folderJunk.isSelected());
										CleanerManager.submitItem(folderJunk, folderJunk.isSelected());
										break;
									}
									case 14: {
										SdCacheGroup cacheGroup = group.getCacheGroup();
										// The group takes the inverse of the row's current
										// selection, and applySelectionToItems then passes it to
										// the group's items.
										cacheGroup.setSelected(!isItemSelected(groupPosition));
										selectItem(cacheGroup);
										break;
									}
									default:
										break;
								}
							}
						} else {
							group.setAllSelected(!isGroupChecked(groupPosition));

							applyGroupSelection(group);

						}
						refreshListAndTotal();
					}

				};

				checkBox.setOnClickListener(clickListener);

			}
		}

		private void selectItem(SdCacheGroup sdGroupCache) {
			sdGroupCache.applySelectionToItems(sdGroupCache);
		}

		/**
		 * Pushes the header's all-selected value to every session item of the type and posts them
		 * to CleanerManager with a fixed code per type (6, 8, 4); types 11 and 7 use their own
		 * session and package calls.
		 */
		private void applyGroupSelection(JunkResult group) {

			if (group.getType() == 11) {
				scanManager.getSession().applySelection(group.isAllSelected());

			} else if (group.getType() == 12) {
				List<ResidualJunk> junks = scanManager.getSession().residuals;
				for (ResidualJunk j : junks) {
					j.setSelected(group.isAllSelected());

				}
				CleanerManager.postItems(junks, 6);
			} else if (group.getType() == 13) {
				List<ApkInfo> apks = scanManager.getSession().apkFiles;
				for (ApkInfo a : apks) {
					a.setSelected(group.isAllSelected());

				}
				CleanerManager.postItems(apks, 8);
			} else if (group.getType() == 17) {
				List<AdItem> adItems = scanManager.getSession().adFolders;
				for (AdItem s : adItems) {
					s.setSelected(group.isAllSelected());

				}
				CleanerManager.postItems(adItems, 4);

			} else if (group.getType() == 7) {
				List<AppProcessItem> processItems = scanManager.getSession().packages;
				for (AppProcessItem p : processItems) {
					p.setSelected(group.isAllSelected());

				}
				CleanerManager.submitPackages(processItems);
			}

		}

		/**
		 * Type 7 is not counted, so a list holding only process rows returns false.
		 */
		private boolean hasAnyGroup() {
			return countGroupItems(17) != 0 || countGroupItems(13) != 0
					|| countGroupItems(12) != 0 || countGroupItems(11) != 0;
		}

		/**
		 * Counts item rows of the type, hidden ones included, and skips headers.
		 */
		private int countGroupItems(int type) {
			int count = 0;
			for (JunkResult item : groupItems) {
				if (item.getCategory() != 0 && item.getType() == type) {
					count++;
				}
			}
			return count;
		}

		/**
		 * Finds the row by visible position, as getGroup does, and removes it. If no item rows of
		 * its type remain, the header goes too. The final call with 0 returns early for categories
		 * 1 and 14, so the amount updateChildSize already subtracted is not taken again.
		 */
		public void removeChild(int groupPosition) {
			Iterator<JunkResult> iterator = groupItems.iterator();
			int position = 0;
			while (iterator.hasNext()) {
				final JunkResult group = iterator.next();
				if (group.isRemovable()) {
					continue;
				}
				if (position++ == groupPosition) {
					iterator.remove();
					if (countGroupItems(group.getType()) == 0) {
						removeGroupType(group.getType());
					}

					subtractGroupSize(group, 0);
					return;
				}
			}
		}

		/**
		 * Takes the size to subtract from the row's own payload for categories 7, 6, 3, 9, 8 and 10,
		 * and from mSelectedSize for categories 1 and 14. Any other category subtracts nothing.
		 * Only the first header with the same type changes; if that header was already removed,
		 * nothing changes. For example, a header at 5,000,000 with a 1,200,000-byte apk row
		 * removed becomes 3,800,000.
		 */
		private void subtractGroupSize(JunkResult group, long mSelectedSize) {
			if (group == null)
				return;
			long size = mSelectedSize;
			if (group.getCategory() == 7) {
				size = group.getApkInfo().getSize();
			} else if (group.getCategory() == 6) {
				size = group.getAdItem().getSize();

			} else if (group.getCategory() == 3) {
				size = group.getResidualJunk().getSize();
			} else if (group.getCategory() == 9) {
				size = group.getEmptyFolders().getSize();

			} else if (group.getCategory() == 8) {
				size = group.sumThumbnailSize();
			} else if (group.getCategory() == 10) {
				size = group.getProcess().getSize();

			} else if (group.getCategory() == 1) {
				if (size == 0) return;
			} else if (group.getCategory() == 14) {
				if (size == 0) return;
			} else {
				size = 0;
			}
			// Update the group header size.
			for (JunkResult r : groupItems) {
				if (r.getCategory() == 0 && r.getType() == group.getType()) {
					r.setTotalSize(r.getTotalSize() - size);
					break;
				}
			}
		}

		/**
		 * Categories 1 and 14 are measured before and after removing the child, and the header
		 * drops by the difference: a cache group going from 3,000,000 to 2,200,000 bytes takes
		 * 800,000 off its header. An emptied row is then removed.
		 */
		public void updateChildSize(int groupPosition, int childPosition) {
			final JunkResult item = (JunkResult) getGroup(groupPosition);
			long preSize = 0, afterSize = 0;
			if (item.getCategory() == 1) {
				preSize = item.sumAppCacheSize();
			} else if (item.getCategory() == 14) {
				preSize = item.getCacheGroup().getSize();
			}
			item.removeItemAt(childPosition);
			if (item.getCategory() == 1) {
				afterSize = item.sumAppCacheSize();
			} else if (item.getCategory() == 14) {
				afterSize = item.getCacheGroup().getSize();
			}
			subtractGroupSize(item, preSize - afterSize);
			if (item.countItems() == 0) {
				removeChild(groupPosition);
			}
		}

		/**
		 * Sums header totals only: headers at 5,000,000 and 1,200,000 give 6,200,000.
		 */
		public long totalGroupSize() {
			long totalSize = 0;
			for (JunkResult item : groupItems) {
				if (item.getCategory() == 0) {
					totalSize += item.getTotalSize();
				}
			}
			return totalSize;
		}

		/**
		 * Sums sumSelected over every row, including hidden rows and headers.
		 */
		public long totalSelectedSize() {
			long totalSize = 0;
			for (JunkResult item : groupItems) {
				totalSize += item.sumSelected();
			}
			return totalSize;
		}

		/**
		 * Hides item rows of the type by marking them removable; headers stay visible because they
		 * are skipped here.
		 */
		public void expandGroupType(int type) {
			for (JunkResult item : groupItems) {
				if (item.getCategory() != 0 && item.getType() == type) {
					item.setRemovable(true);
				}
			}
			notifyDataSetChanged();
		}

		public void noopRefresh() {
		}

		/**
		 * Asks the header or row to derive its check state from the scan session; a missing row
		 * counts as unchecked.
		 */
		public boolean isGroupChecked(int groupPosition) {
			JunkResult group = (JunkResult) getGroup(groupPosition);
			return (group != null) ? group.checkCleanable(scanManager.getSession()) : false;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Assumes a row exists at the position; rows without a child list report 0 children.
			JunkResult group = (JunkResult) getGroup(groupPosition);
			return (group.getChildItems() != null) ? group.getChildItems().size() : 0;
		}


		@Override
		public int getGroupCount() {
			int result = 0;
			for (JunkResult item : groupItems) {
				if (!item.isRemovable()) {
					result++;
				}
			}

			return result;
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
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				convertView = layoutInflater.inflate(R.layout.adapter_junk_data_child_item, null);
			}
			View expandLayout = convertView.findViewById(R.id.main_layout);
			ImageView appIcon = (ImageView) convertView.findViewById(R.id.cache_type_icon);
			// The icon is hidden for every child; the SdCacheItem branch sets its image but does
			// not show it.
			appIcon.setVisibility(View.INVISIBLE);
			TextView appName = (TextView) convertView.findViewById(R.id.cache_type_label);
			TextView appSize = (TextView) convertView.findViewById(R.id.cache_type_size);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_sdcard_check);
			final JunkItem item = (JunkItem) getChild(groupPosition, childPosition);
			if (item != null) {

				if (isLastChild) {
					expandLayout
							.setBackgroundResource(R.drawable.listview_item_selector);
				} else
					expandLayout
							.setBackgroundResource(R.drawable.junk_list_child_selector);
				if (item instanceof SdCacheGroup.SdCacheItem) {
					final SdCacheGroup.SdCacheItem sdCacheItem = (SdCacheGroup.SdCacheItem) item;
					checkBox.setVisibility(View.VISIBLE);
					appName.setText(sdCacheItem.itemName);
					appSize.setText(SizeFormatter.formatBytesScaled(sdCacheItem.size, 2));
					appName.setTextColor(getActivity().getResources().getColor(R.color.color_666666));
					appIcon.setImageResource(R.drawable.icon_bg_remnants);


					checkBox.setChecked(sdCacheItem.checked);
					bindCacheCheckBox(checkBox, (SdCacheGroup.SdCacheItem) item);
				} else if (item instanceof AppJunkItem) {
					final AppJunkItem appItem = (AppJunkItem) item;
					checkBox.setVisibility(View.INVISIBLE);
					if (TextUtils.isEmpty(appItem.getPath())) {
						appName.setText(R.string.unknown_app_version);
					} else {
						appName.setText(appItem.getPath());

					}

					appName.setTextColor(getActivity().getResources().getColor(R.color.color_666666));
					appSize.setText(SizeFormatter.formatBytesScaled(appItem.getSize(), 2));

					ImageLoader.getInstance().load(appIcon, appItem.getPackageName(),
							ImageLoader.ImageSource.INSTALLED_APK);
				}
				// This parity choice overrides the background set from isLastChild above: in an
				// even group, even children get listview_item_selector and odd ones
				// junk_list_child_selector, and odd groups swap the two.
				if (groupPosition % 2 == 0) {
					if (childPosition % 2 == 0) {
						expandLayout
								.setBackgroundResource(R.drawable.listview_item_selector);
					} else
						expandLayout
								.setBackgroundResource(R.drawable.junk_list_child_selector);
				} else {
					if (childPosition % 2 == 0) {
						expandLayout
								.setBackgroundResource(R.drawable.junk_list_child_selector);
					} else
						expandLayout
								.setBackgroundResource(R.drawable.listview_item_selector);
				}

				ViewTag tag = new ViewTag();
				tag.groupPosition = groupPosition;
				tag.childPosition = childPosition;
				convertView.setTag(tag);

			}

			return convertView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((JunkResult) getGroup(groupPosition)).getItemAt(childPosition);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}


		@Override
		public int getHeaderState(int groupPosition, int childPosition) {
			JunkResult group = (JunkResult) getGroup(groupPosition);
			if (group == null) {
				return PINNED_HEADER_VISIBLE;

			} else if (junkAdapter.getGroupCount() == 0) {
				return PINNED_HEADER_GONE;
			} else if (group.getCategory() == 0) {
				return PINNED_HEADER_PUSHED_UP;
			} else {
				return PINNED_HEADER_VISIBLE;
			}

		}

		@Override
		public void configureHeader(View convertView, int position) {
			if (null != convertView) {
				JunkResult group = (JunkResult) getGroup(position);

				JunkResult result = (group != null) ? junkAdapter.findGroupByType(group.getType()) : null;

				if (result != null) {
					headerGroup = result;
					headerPosition = position;
					ImageView headGroupIcon = (ImageView) convertView.findViewById(R.id.head_junk_sort_icon);
					TextView headGroupTitle = (TextView) convertView.findViewById(R.id.head_junk_sort_label);
					TextView headGroupSize = (TextView) convertView.findViewById(R.id.head_junk_sort_status);
					CheckBox headSelectbox = (CheckBox) convertView.findViewById(R.id.head_junk_title_cb);
					ImageView headBackground = (ImageView) convertView.findViewById(R.id.head_group_has_more);
					String groupTitle = null;
					int groupBg = 0;
					int groupIcon = 0;
					if (group.getType() == 11) {
						groupBg = JunkScanAdapter.groupBackgrounds[1];
						groupIcon = R.drawable.icon_clean_cache_files;
						groupTitle = getString(R.string.junk_files);
						headGroupTitle.setTextColor(getActivity().getResources().getColor(R.color.color_df000000));
					} else if (group.getType() == 12) {
						groupBg = JunkScanAdapter.groupBackgrounds[2];
						groupIcon = R.drawable.icon_clean_remnants;
						groupTitle = getString(R.string.unistall_residual);
						headGroupTitle.setTextColor(getActivity().getResources().getColor(R.color.color_df000000));
					} else if (group.getType() == 13) {
						groupBg = JunkScanAdapter.groupBackgrounds[3];
						groupIcon = R.drawable.icon_clean_installation_package;
						groupTitle = getString(R.string.useless_apk_title);
						headGroupTitle.setTextColor(getActivity().getResources().getColor(R.color.color_df000000));
					} else if (group.getType() == 17) {
						groupBg = JunkScanAdapter.groupBackgrounds[4];
						groupIcon = R.drawable.icon_clean_ad;
						groupTitle = getString(R.string.ad_junk);
						headGroupTitle.setTextColor(getActivity().getResources().getColor(R.color.color_df000000));
					} else if (group.getType() == 7) {
						groupBg = JunkScanAdapter.groupBackgrounds[0];
						groupIcon = R.drawable.icon_clean_acceleration_phone;
						groupTitle = getString(JunkScanAdapter.groupTitles[0]);
						headGroupTitle.setTextColor(getActivity().getResources().getColor(JunkScanAdapter.groupTextColors[0]));
					}

					headBackground.setImageResource(groupBg);
					headGroupIcon.setImageResource(groupIcon);
					headGroupTitle.setText(groupTitle);

					headGroupSize.setText(SizeFormatter.formatBytesScaled(result.getTotalSize(), 2));
					headSelectbox.setChecked(isGroupChecked(position));
				}

			}
		}

		@Override
		public void onHeaderClick() {
			final JunkResult group = headerGroup;
			if (group != null && group.getCategory() == 0) {
				if (group.isExpanded()) {
					junkAdapter.collapseGroupType(group.getType(), headerPosition);
				} else {
					junkAdapter.expandGroupType(group.getType());
				}
				group.setExpanded(!group.isExpanded());
			}

		}

		@Override
		public void onHeaderRelease() {
			final JunkResult group = headerGroup;
			int groupPosition = headerPosition;
			if (group != null && group.getCategory() == 0) {
				group.setAllSelected(!isGroupChecked(groupPosition));
				applyGroupSelection(group);
				refreshListAndTotal();
			}

		}

	}

}
