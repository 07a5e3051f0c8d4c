/*
 * Main home screen of the cleaner: it shows storage and memory usage, picks a colour state from
 * the storage share, and links to settings, a secondary screen and an ad page. onCreate handles a
 * create-shortcut launch and picks two random offsets. It then starts the wakeup service, asks for
 * permissions, checks how long ago the last update check was, binds views and listeners, and sends
 * the home-screen shortcut once. Each onResume resets the icon shake count, rebinds the title
 * icon, may show the rating dialog, recomputes the usage figures and then applies colour states
 * from them. The usage percentages are static, so they carry over between instances in the same
 * process and later resumes adjust the earlier values. The rating dialog, the Home-key receiver
 * and the guide overlay form a chain that onDestroy ends.
 */
package com.mivevik.cleaner.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.wakeup.service.WakeupService;
import com.facebook.ads.MediaView;
import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.model.SDCardInfo;
import com.mivevik.cleaner.util.AnalyticsUtils;
import com.mivevik.cleaner.util.CleanDialogs;
import com.mivevik.cleaner.util.CleanerHelper;
import com.mivevik.cleaner.util.DeviceUtils;
import com.mivevik.cleaner.util.PackageUtils;
import com.mivevik.cleaner.util.PrefsUtils;
import com.mivevik.cleaner.util.SizeFormatter;
import com.mivevik.cleaner.util.StatusColorAnimator;
import com.mivevik.cleaner.util.StorageUtils;
import com.mivevik.cleaner.view.ColorArcProgressBar;
import com.mivevik.cleaner.view.GuideLayout;
import com.mivevik.cleaner.view.PercentTextView;
import com.mivevik.cleaner.view.StatusScrollView;
import com.smarttap.allcleaner.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivityStart extends BaseActivity {

    private View rootView;

    private ColorArcProgressBar progressBar;

    public PercentTextView phonePercentView;
    public PercentTextView memoryPercentView;

    public TextView memorySumView;
    public TextView phoneSumView;

    /**
     * Usage percentages shared by every instance in the process; both start at 0, and a value
     * below 1 makes updateStorageStats compute them from real figures.
     */
    public static float memoryUsage;
    public static float phoneUsage;
    /**
     * Armed by the first Back press and cleared by a Timer thread two seconds later.
     */
    private static Boolean exitPending = false;
    private StatusColorAnimator rootAnimator;
    private StatusColorAnimator titleAnimator;

    /**
     * Set in onCreate: randomIndex is 0 to 2 and randomDelta is 1 to 5, and both are subtracted
     * from the shown percentages.
     */
    private int randomIndex;
    private int randomDelta;
    private ImageView titleRightIcon;
    /**
     * Reset to 3 in each onResume and counted down by the delayed shake in shakeTitleIcon.
     */
    private int shakeCountdown;

    private View topContainer;

    private ImageView downArrowImage;
    private ImageView upArrowImage;

    // Makes the two arrow images float up and down
    private Runnable floatArrowsRunnable = new Runnable() {
        @Override
        public void run() {
            if (downArrowImage != null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(downArrowImage, View.TRANSLATION_Y, -5.0f, 0.0f);
                animator.setRepeatMode(ObjectAnimator.REVERSE);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setDuration(800);
                animator.start();
            }
            if (upArrowImage != null) {
                // Starts at the opposite end of the same 5-pixel span as the down arrow, so one
                // arrow rises while the other falls.
                ObjectAnimator animator = ObjectAnimator.ofFloat(upArrowImage, View.TRANSLATION_Y, 0.0f, -5.0f);
                animator.setRepeatMode(ObjectAnimator.REVERSE);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setDuration(800);
                animator.start();
            }
        }
    };

    private LinearLayout adContainer;

    private CardView largeAdCard;
    private CardView smallAdCard;

    private boolean firstRun = true;

    private StatusScrollView statusScrollView;

    private View popupShadowView;

    private GuideLayout guideLayout;
    /**
     * Assigned at the end of onCreate; for message code 1 it toasts the bundle's "str" value, and
     * other codes are ignored.
     */
    private Handler messageHandler;

    private TextView selectedTextView;

    private void shakeView(View viewToShake) {
        // Rocks between -5 and 5 degrees around the view's horizontal centre and bottom edge; with
        // 3 repeats that is four 150 ms passes, 600 ms in all.
        final RotateAnimation rotateAnimation = new RotateAnimation(-5, 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
        rotateAnimation.setRepeatCount(3);
        rotateAnimation.setDuration(150);
        viewToShake.startAnimation(rotateAnimation);
    }

    private void bindClickListeners() {
        // Shakes the icon once at creation; the delayed shakes depend on shakeCountdown, which
        // onResume sets later.
        shakeTitleIcon();

        setRightButton(R.drawable.icon_click_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CleanDialogs.showSettingsPopup(MainActivityStart.this,popupShadowView,messageHandler);
            }
        });

        selectedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivityStart.this, FragmentLoaderActivity.class));
                overridePendingTransition(R.anim.push_left_in_,R.anim.push_left_out_);
            }
        });
    }


    /**
     * Both branches build the same figures, with storage summed over the SD card and internal
     * storage when a card is present and memory taken from DeviceUtils. They differ only in how
     * earlier static values are lowered.
     */
    private void updateStorageStats() {

        // "clean_junks" is set to 0 by maybeShowPraise after the rating dialog is shown, which
        // moves later calls into the else branch.
        int cleanedJunks = PrefsUtils.getInt(MainActivityStart.this, "clean_junks", 0);
//        从SdCard里面获取内存以及存储的大小
        if((cleanedJunks > 0)) {
            SDCardInfo sdCardInfo = StorageUtils.getSdCardInfo();
            SDCardInfo internalInfo = StorageUtils.getInternalStorageInfo();

            long totalSpace;
            long freeSpace;
            long totalMemory;
            long usedMemory;

//            获取剩余的和总共的内存空间
            if (sdCardInfo != null) {
                freeSpace = sdCardInfo.free + internalInfo.free;
                totalSpace = sdCardInfo.total + internalInfo.total;
            } else {
                freeSpace = internalInfo.free;
                totalSpace = internalInfo.total;
            }

//            获取总共内存，剩余内存以及使用的内存
            long availableMemory = DeviceUtils.getAvailableMemory(MainActivityStart.this);
            long deviceTotalMemory = DeviceUtils.getTotalMemory(MainActivityStart.this);

            totalMemory = deviceTotalMemory;
            usedMemory = totalMemory - availableMemory;

            // On the first computation in a process, for example 48 of 64 GB used with randomDelta
            // 3, phoneUsage becomes 75 - 3 = 72.
            if((phoneUsage < 1.0f || memoryUsage < 1.0f)) {
                phoneUsage = (((float) (totalSpace - freeSpace) / totalSpace) * 100) - randomDelta;
                memoryUsage = ((float) usedMemory / totalMemory) * 100 - randomDelta;
            }else{
                float usage = ((float) (totalSpace - freeSpace) / totalSpace) * 100 - randomDelta;

                // On later resumes phoneUsage takes the fresh value only if it is lower. Otherwise
                // it drops by randomDelta again: fresh 72 is not below 72, so the result is 69.
                // Memory drops by randomIndex each time.
                if(usage < phoneUsage) {
                    phoneUsage = usage;
                }else{
                    phoneUsage = phoneUsage - randomDelta;
                }
                memoryUsage = memoryUsage - randomIndex;

            }

            progressBar.setCurrentValues(phoneUsage);

            // The phone figure shows the free share as a whole number, so usage 72.4 shows as 27,
            // while the memory figure shows the used share.
            phonePercentView.animateToValue((int) (100.0f - phoneUsage));

            // Storage text is free over total, but the memory text below is used over total.
            phoneSumView.setText(SizeFormatter.formatBytesOneDecimal(freeSpace)
                    +"/"+SizeFormatter.formatBytesOneDecimal(totalSpace));

            memoryPercentView.animateToValue(memoryUsage);

            memorySumView.setText(SizeFormatter.formatBytesOneDecimal(usedMemory)
                    +"/"+SizeFormatter.formatBytesOneDecimal(totalMemory));

        }else{
            SDCardInfo sdCardInfo = StorageUtils.getSdCardInfo();
            SDCardInfo internalInfo = StorageUtils.getInternalStorageInfo();

            long totalSpace;
            long freeSpace;
            long totalMemory;
            long usedMemory;

//            获取剩余的和总共的内存空间
            if (sdCardInfo != null) {
                freeSpace = sdCardInfo.free + internalInfo.free;
                totalSpace = sdCardInfo.total + internalInfo.total;
            } else {
                freeSpace = internalInfo.free;
                totalSpace = internalInfo.total;
            }

//            获取总共内存，剩余内存以及使用的内存
            long availableMemory = DeviceUtils.getAvailableMemory(MainActivityStart.this);
            long deviceTotalMemory = DeviceUtils.getTotalMemory(MainActivityStart.this);

            totalMemory = deviceTotalMemory;
            usedMemory = totalMemory - availableMemory;

            // Without junk cleaned, stored values are kept once set, and only the first
            // computation subtracts randomIndex; the views are still redrawn each resume.
            if((phoneUsage < 1.0f || memoryUsage < 1.0f)) {
                phoneUsage = (((float) (totalSpace - freeSpace) / totalSpace) * 100) - randomIndex;
                memoryUsage = ((float) usedMemory / totalMemory) * 100 - randomIndex;
            }

            progressBar.setCurrentValues(phoneUsage);

            phonePercentView.animateToValue((int) (100.0f - phoneUsage));

            phoneSumView.setText(SizeFormatter.formatBytesOneDecimal(freeSpace)
                    +"/"+SizeFormatter.formatBytesOneDecimal(totalSpace));

            memoryPercentView.animateToValue(memoryUsage);

            memorySumView.setText(SizeFormatter.formatBytesOneDecimal(usedMemory)
                    +"/"+SizeFormatter.formatBytesOneDecimal(totalMemory));
        }
    }

    /**
     * Looks up views, sizes the top area and ad container to the screen, and inflates both ad
     * cards without attaching them.
     */
    private void bindViews() {

        // Built on the application context and shown later by registerHomeKeyReceiver.
        guideLayout = new GuideLayout(SecurityApplication.getInstance());

        rootView = findViewById(R.id.activity_main_start);

        progressBar = (ColorArcProgressBar) findViewById(R.id.bar2);

        phonePercentView = (PercentTextView) findViewById(R.id.phone_percent);
        memoryPercentView = (PercentTextView) findViewById(R.id.memory_percent);

        phoneSumView = (TextView) findViewById(R.id.phone_sum);
        memorySumView = (TextView) findViewById(R.id.memory_sum);

        titleRightIcon = (ImageView) findViewById(R.id.title_right_sc);

        topContainer = findViewById(R.id.activity_previousmain_top_ll);

        // Must come after topContainer is looked up, because it edits that view's layout params.
        adjustStatusBarHeight();

        downArrowImage = (ImageView) findViewById(R.id.down_images);

        upArrowImage = (ImageView) findViewById(R.id.top_images);

        adContainer = (LinearLayout) findViewById(R.id.native_ad_containers);

        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();

        // Ad container fills the screen height minus 56 dp.
        layoutParams.height = DeviceUtils.getDisplayMetrics(this).heightPixels - com.evralio.wakeup.battery.support.DeviceUtils.dpToPx(this, 56.0f);

        adContainer.setLayoutParams(layoutParams);

        largeAdCard = (CardView) getLayoutInflater().inflate(R.layout.ad_400,adContainer,false);

        MediaView mediaView = (MediaView) largeAdCard.findViewById(R.id.native_ad_media);

        ViewGroup.LayoutParams mediaLayoutParams = mediaView.getLayoutParams();

        // Media height is half the screen width less 40 pixels, so a 1080-pixel width gives 520.
        mediaLayoutParams.height = (DeviceUtils.getDisplayMetrics(this).widthPixels - 40)/2;

        mediaView.setLayoutParams(mediaLayoutParams);

        smallAdCard = (CardView) getLayoutInflater().inflate(R.layout.ad_100,adContainer,false);

        statusScrollView = (StatusScrollView) findViewById(R.id.vertical_pag);

        popupShadowView = findViewById(R.id.popup_menu_shadow_view);

        selectedTextView = (TextView) findViewById(R.id.activity_main_selected_tv);

    }


    private void openAdPage() {
        startActivity(new Intent(this, PaintedEggshellActivity.class));
    }

    private void checkForUpdate() {
        // The current time is formatted and parsed back with the same pattern, so both dates have
        // whole-second precision before they are compared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String date = dateFormat.format(new Date());

        Date lastCheckDate;
        try {
            lastCheckDate = dateFormat.parse(DeviceUtils.getLastCheckTime(this));
            Date nowDate = dateFormat.parse(date);
            // Whole days between the two times in either direction, so 72 hours apart gives 3 and
            // triggers the check. A parse failure only prints the trace and skips it.
            long diff = Math.abs(nowDate.getTime() - lastCheckDate.getTime()) / (24 * 60 * 60 * 1000);
            if (diff >= 3) {
                CleanDialogs.checkUpdate(0, this,messageHandler);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

//      显示好评
    private void showPraiseDialog() {

        // Read before maybeShowPraise zeroes it, so the dialog text shows the cleaned count.
        int allJunks = PrefsUtils.getInt(this, "clean_junks", 0);

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because the dialog installs its own layout when first
        // shown; setting the window content afterwards replaces it.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.getWindow().setContentView(R.layout.dialog_comments);
        TextView textView=(TextView) alertDialog.getWindow().findViewById(R.id.just);
        textView.setText(Html.fromHtml(getString(R.string.just,DeviceUtils.getCleanCountText(allJunks))));

//      监听NO_THANK
        alertDialog.getWindow().findViewById(com.facebook.ads.R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                int cancelTime = PrefsUtils.getInt(MainActivityStart.this, "cancel_time", 1);
                // Each decline adds 2, so the stored distance goes 1, 3, 5. With the 5x rule in
                // maybeShowPraise, the interval grows from 5 to 15 to 25 cleans.
                cancelTime = cancelTime + 2;
                PrefsUtils.putValue(MainActivityStart.this, "cancel_time", cancelTime);

                PrefsUtils.putValue(MainActivityStart.this, "clean_time", 0);

            }
        });

//      监听GOOD
        alertDialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guide appears 2.1 seconds after the store page is requested, and the
                // receiver then hides it on the first Home press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerHomeKeyReceiver();
                    }
                }, 2100);


                PackageUtils.openMarketDetail(MainActivityStart.this, getPackageName());
                AnalyticsUtils.logEvent(MainActivityStart.this, "shouye_5 star high praise");
                alertDialog.dismiss();
                // Once set, maybeShowPraise skips the dialog for good.
                PrefsUtils.putValue(MainActivityStart.this, "is_praise", true);

            }
        });
    }


//  处理用户点击返回按钮
    private void handleBackPress() {

        // A second press within two seconds finishes the screen and ends the process; otherwise
        // the press only shows a toast and arms the window.
        if (!exitPending) {

            exitPending = true;

            Toast.makeText(this,R.string.the_exit,Toast.LENGTH_SHORT).show();

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            },2000);

        } else {
            finish();

            System.exit(0);
        }
    }

    /**
     * A fresh pair of animators each resume maps phoneUsage to a state: up to 30 gives 1, up to 70
     * gives 2, above 70 gives 4, so 72 gives 4. A negative value sets no state.
     */
    private void updateProgressAnimations() {

        rootAnimator = new StatusColorAnimator();
        titleAnimator = new StatusColorAnimator();

        rootAnimator.setBackgroundView(rootView);
        titleAnimator.setTextView(selectedTextView);

        if (phoneUsage >= 0) {
            if (phoneUsage <= 30) {
                rootAnimator.setState(1, true);
            } else if (phoneUsage <= 70) {
                rootAnimator.setState(2, true);
            } else if (phoneUsage > 70) {
                rootAnimator.setState(4, true);
            }
        }

        // The title uses the same thresholds as the background, with the second argument false
        // instead of true.
        if (phoneUsage >= 0) {
            if (phoneUsage <= 30) {
                titleAnimator.setState(1, false);
            } else if (phoneUsage <= 70) {
                titleAnimator.setState(2, false);
            } else if (phoneUsage > 70) {
                titleAnimator.setState(4, false);
            }
        }

    }

    /**
     * When the launcher asks for a shortcut, the shortcut intent is returned as the result.
     * finish() does not stop the rest of onCreate, which still runs.
     */
    private void handleShortcutIntent() {
        if ("android.intent.action.CREATE_SHORTCUT".equals(getIntent().getAction())) {
            setResult(RESULT_OK, CleanerHelper.createShortcutIntent(MainActivityStart.this));
            finish();
        }
    }

    /**
     * Runs only when no rating was given and "is_clean_back" is set, and it clears that flag
     * whether or not the dialog appears.
     */
    public void maybeShowPraise() {

        boolean isCleanBack = PrefsUtils.getBoolean(this, "is_clean_back", false);

        if(!PrefsUtils.getBoolean(this,"is_praise",false)){
            if(isCleanBack) {

                int clickSum = PrefsUtils.getInt(this, "clean_time", 0);
                int distance = PrefsUtils.getInt(this, "cancel_time", 1);
                int junks = PrefsUtils.getInt(this, "clean_junks", 0);

//  触发条件：清理次数为distance*5的整数倍，并且有垃圾清理
                if (clickSum % (distance * 5) == 0 && junks > 0) {
                    showPraiseDialog();
                    // Zeroed after showPraiseDialog has read the count for its text.
                    PrefsUtils.putValue(this, "clean_junks", 0);
                }

                PrefsUtils.putValue(MainActivityStart.this,"is_clean_back",false);
            }
        }
    }

    public void shakeTitleIcon() {

        // shakeCountdown is only set to 3 in onResume, after onCreate's call, so that first call
        // shakes once and schedules nothing. A delayed run shakes twice, here and in its recursive
        // call, which checks the count before the decrement.
        shakeView(titleRightIcon);

        if(shakeCountdown > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shakeView(titleRightIcon);
                    shakeTitleIcon();
                    shakeCountdown--;
                }
            }, 5000);
        }

    }

    private void createShortcutIfNeeded(){
        // app_shortcut defaults to true, so the shortcut broadcast goes out once and the flag then
        // blocks repeats.
        if (PrefsUtils.getBoolean(this, "app_shortcut", true)) {
            sendBroadcast(CleanerHelper.createShortcutIntent(MainActivityStart.this));
            PrefsUtils.putValue(this, "app_shortcut", false);

        }
    }

    /**
     * Gives the top container the full screen width and the height left after the status bar and a
     * 56 dp toolbar: 1920 - 63 - 168 = 1689 pixels. If the system dimension is not found, it uses
     * the full screen height.
     */
    public void adjustStatusBarHeight(){
        ViewGroup.LayoutParams layoutParams = topContainer.getLayoutParams();
        int statusBarHeight = 0;

        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");

        layoutParams.width = DeviceUtils.getDisplayMetrics(this).widthPixels;

        if(identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);

            layoutParams.height = DeviceUtils.getDisplayMetrics(this).heightPixels - statusBarHeight - DeviceUtils.getToolbarHeight(this, 56.0f);
        }else{
            layoutParams.height = DeviceUtils.getDisplayMetrics(this).heightPixels;
        }

        topContainer.setLayoutParams(layoutParams);
    }

    /**
     * Bottom edge of the top container in its parent's coordinates, truncated to an int.
     */
    public int getTopContainerBottom(){
        return (int) (topContainer.getY() + topContainer.getHeight());
    }

    /**
     * Called on each resume, replacing any earlier listener so a tap on the title icon opens the
     * ad page.
     */
    public void bindShortcutClick(){
        if(titleRightIcon != null) {
            titleRightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //调用广告
                    openAdPage();

                }
            });
        }
    }

    public void clearFirstRun(){
        if(firstRun) {
            firstRun = false;
        }
    }

//  添加首页监听
    public void registerHomeKeyReceiver(){

        guideLayout.show();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        registerReceiver(homeKeyReceiver, intentFilter);


    }

//  按下Home键时隐藏引导并注销广播
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        final String reasonKey = "reason";

        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra(reasonKey);

                if (reason != null) {

                        if (reason.equals(homeKeyValue)) {

                            guideLayout.dismiss();

                            if(homeKeyReceiver != null)

                            context.unregisterReceiver(homeKeyReceiver);
                        }
                }
            }
        }

    };

    /**
     * Only on API 23 and up, and only when storage read access is missing. Request code 1 links
     * this to onRequestPermissionsResult.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                try {
                    requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CLEAR_APP_CACHE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.SYSTEM_ALERT_WINDOW
                    }, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_start);

        handleShortcutIntent();

        // Fixed for this instance and reused on each resume by updateStorageStats.
        randomIndex = new Random().nextInt(3);
        randomDelta = new Random().nextInt(5) + 1;
//      启动唤醒服务
        startService(new Intent(this, WakeupService.class));

        Bundle extras = getIntent().getExtras();
        // An extra "notice_intent" of 1 opens FragmentLoaderActivity on top of this screen.
        if (extras != null && extras.getInt("notice_intent") == 1) {
            startActivity(new Intent(this, FragmentLoaderActivity.class));
        }

//      请求手机内存参数的权限
        requestStoragePermission();

        checkForUpdate();

        // Views must be bound before bindClickListeners and createShortcutIfNeeded run, since the
        // listeners use them.
        bindViews();

        bindClickListeners();

        createShortcutIfNeeded();

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        //Toast提示
                        Bundle bundle = message.getData();
                        String string = bundle.getString("str");
                        Toast.makeText(MainActivityStart.this, "" + string, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses go through the double-press exit logic.
            handleBackPress();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE, the first
                // entry in the request; a denial closes the screen.
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    finish();
                }
                break;
        }
    }
    @Override
    protected void onResume() {

        super.onResume();
        // Resets the countdown read by the delayed shakes in shakeTitleIcon.
        shakeCountdown = 3;

        bindShortcutClick();

        maybeShowPraise();

        updateStorageStats();

        // Must follow updateStorageStats, since the colour states read the phoneUsage it just set.
        updateProgressAnimations();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hands the scroll view this activity on every start.
        statusScrollView.setMainActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guide and the Home-key listener of the rating button end with this screen.
        guideLayout.dismiss();
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered, or already unregistered by a Home press.
        }
    }
}
