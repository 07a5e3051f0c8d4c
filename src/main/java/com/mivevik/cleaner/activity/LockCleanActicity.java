/*
 * Shows a cleaning result screen with an animation and a Facebook native ad. onCreate reads an int
 * "KEY" extra as the analytics source tag, binds views, builds the animators and starts the ad
 * load, then plays a Lottie animation and starts a background process clean whose callback fills
 * the junk text. Four seconds later the result frame scales and fades in while the Lottie view
 * fades out, and a loaded ad is bound into its layout and shown. A tap on the background or the
 * delete button, or any pause, finishes the activity with a short shrink animation.
 */
package com.mivevik.cleaner.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.mivevik.cleaner.SecurityApplication;
import com.mivevik.cleaner.util.AnalyticsUtils;
import com.mivevik.cleaner.util.CleanerHelper;
import com.mivevik.cleaner.view.FlashTextView;
import com.mivevik.cleaner.view.RoundAngleFrameLayout;
import com.smarttap.allcleaner.R;

public class LockCleanActicity extends AppCompatActivity implements
		View.OnClickListener, CleanerHelper.CleanCallback {

	// 控件
	public RelativeLayout lockBackground;
	public ImageView deleteButton;
	public RoundAngleFrameLayout lockFrame;
	public TextView junkText;

	//广告
	public View adShowLayout;
	public NativeAd nativeAd;
	public MediaView adMediaView;
	public LinearLayout adActionLayout;
	public ImageView adIconView;
	public TextView adTitleView;
	public TextView adBodyView;
	public FlashTextView adCallToActionView;
	
    public LottieAnimationView animationView;
	
	// 动画
	public ObjectAnimator fadeInAnimator;
	public ObjectAnimator fadeOutAnimator;
	public ObjectAnimator scaleXInAnimator;
	public ObjectAnimator scaleYInAnimator;
	public ObjectAnimator scaleXOutAnimator;
	public ObjectAnimator scaleYOutAnimator;
	
	/**
	 * Analytics suffix taken from the "KEY" extra; it stays 0 when the intent carries no extras.
	 */
	public int fromSource;

	/**
	 * Main-thread handler for the delayed intro; onDestroy clears its pending callbacks.
	 */
	private Handler handler = new Handler();

	/***
	 * 播放锁屏进场动画
	 */
	private void playIntroAnimation() {
		 animationView.setImageAssetsFolder("Images");//设置文件路径
		 animationView.setAnimation("move.json");
		 animationView.playAnimation();
		
		deleteButton.setOnClickListener(this);
		lockBackground.setOnClickListener(this);
		// 锁屏框进入动画
		handler.postDelayed(new Runnable() {
			public void run() {
				if (lockFrame != null) {
					lockFrame.setVisibility(View.VISIBLE);
					AnimatorSet setIn = new AnimatorSet();
					setIn.play(scaleXInAnimator).with(scaleYInAnimator)
							.with(fadeInAnimator);
					setIn.setDuration(1000);
					setIn.start();
					fadeOutAnimator.setDuration(1000);
					fadeOutAnimator.start();
				}
			}
		}, 4000);
	}

	/***
	 * 加载Facebook广告
	 */
	private void loadNativeAd() {
		// The animators are created here, so loadNativeAd must run before playIntroAnimation and
		// playExitAnimation use them.
		fadeInAnimator = ObjectAnimator.ofFloat(lockFrame, "alpha", 0f, 1f);
		fadeOutAnimator = ObjectAnimator.ofFloat(animationView, "alpha", 1f, 0f);
		scaleXInAnimator = ObjectAnimator.ofFloat(lockFrame, "scaleX", 0f, 1f);
		scaleYInAnimator = ObjectAnimator.ofFloat(lockFrame, "scaleY", 0f, 1f);
		scaleXOutAnimator = ObjectAnimator.ofFloat(lockFrame, "scaleX", 1f, .0f);
		scaleYOutAnimator = ObjectAnimator.ofFloat(lockFrame, "scaleY", 1f, .0f);

		// 广告
		nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Binds only when the callback is for the ad currently held, so a callback for any
				// other ad object is ignored.
				if (nativeAd != null && nativeAd == ad) {
					bindAdView(nativeAd, adShowLayout);
					if (adShowLayout != null) {
						adShowLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				// 广告点击
				AnalyticsUtils.logEvent(SecurityApplication.getInstance(),
						"keycleanye_ad_click_" + fromSource);
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		// 加载广告
		nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
	}

	/***
	 * 绑定控件
	 */
	private void bindViews() {
		// 顶层布局
		lockBackground = (RelativeLayout) findViewById(R.id.lock_bj);
		// 删除按钮
		deleteButton = (ImageView) findViewById(R.id.ad_delete);
		// 锁屏外层布局
		lockFrame = (RoundAngleFrameLayout) findViewById(R.id.ad_lock);
		// 清理文字
		junkText = (TextView) findViewById(R.id.ad_text_junk);

		// 广告布局
		adShowLayout = findViewById(R.id.ad_show_ll);
		adMediaView = (MediaView) findViewById(R.id.ad_native_media);
		adActionLayout = (LinearLayout) findViewById(R.id.ad_ic_action);
		adIconView = (ImageView) findViewById(R.id.ad_native_icon);
		adTitleView = (TextView) findViewById(R.id.ad_native_title);
		adBodyView = (TextView) findViewById(R.id.ad_native_body);
		adCallToActionView = (FlashTextView) findViewById(R.id.ad_native_call_to);
		
		// 动画
		animationView = (LottieAnimationView) findViewById(R.id.animation_view);
	}

	/***
	 * 播放结束动画
	 */
	public void playExitAnimation() {
		try {
			AnimatorSet setOut = new AnimatorSet();
			// Shrinks the frame to zero in 100 ms; any exception while starting is only logged.
			setOut.play(scaleXOutAnimator).with(scaleYOutAnimator);
			setOut.setDuration(100);
			setOut.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update the ad view to supply the new ad content
	 */
	public void bindAdView(NativeAd ad, View adView) {
		// Setting the Text
		adMediaView.setAutoplay(AdSettings.isVideoAutoplay());
		adMediaView.setBackgroundResource(R.color.color_ad_bj);
		adMediaView.setAutoplayOnMobile(AdSettings.isVideoAutoplayOnMobile());
		adMediaView.setNativeAd(ad);
		adTitleView.setText(ad.getAdTitle());
		adBodyView.setText(ad.getAdBody());
		adCallToActionView.setText(ad.getAdCallToAction());

		AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
		// Each call adds another AdChoicesView to the action layout.
		adActionLayout.addView(adChoicesView);

		// Downloading and setting the ad icon.
		NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIconView);
		
		// Registers the whole ad layout, so taps anywhere in it count as ad interaction.
		ad.registerViewForInteraction(adView);
	}

	@Override
	public void onResult(String result) {
		// The literal string "null" selects the fixed text; any other result is formatted into
		// free_memory and parsed as HTML.
		if ("null".equals(result)) {
			junkText.setText(getString(R.string.fast_lightning));
		} else {
			junkText.setText(Html.fromHtml(SecurityApplication.getInstance()
					.getString(R.string.free_memory, result)));
		}
	}

	@Override
	public void finish() {
		// The exit animation and transition are applied after super.finish, so they play while the
		// activity closes.
		super.finish();
		// 播放结束动画
		playExitAnimation();
		overridePendingTransition(R.anim.activity_jump_in,
				R.anim.activity_jump_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_bj:
		case R.id.ad_delete:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_clean);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromSource = bundle.getInt("KEY");
		}
		bindViews();

		// 加载广告
		loadNativeAd();
		// 播放锁屏进场动画
		playIntroAnimation();
		// Passes this activity as the callback, so onResult receives the clean's outcome.
		CleanerHelper.cleanBackgroundProcesses(this, this);
		// 自动清理日志
		AnalyticsUtils.logEvent(SecurityApplication.getInstance(),
				"keycleanye_all_click");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause ends the screen, so the user cannot return to it.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Clears the pending intro runnable so it cannot touch views after destroy, then releases
		// the ad.
		handler.removeCallbacksAndMessages(null);
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		super.onDestroy();
	}
}
