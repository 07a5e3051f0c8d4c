/*
 * Full-screen page that keeps adding random balloons to a PeriscopeLayout and loads one native ad
 * into a card. One Handler runs both the repeating balloon task and the delayed ad request. When
 * the ad loads it is bound into the card, which slides up into view. A tap on the balloon layout
 * closes the page, and onDestroy clears the handler and releases the ad.
 */
package com.mivevik.cleaner.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.mivevik.cleaner.view.PeriscopeLayout;
import com.smarttap.allcleaner.R;

/**
 * 显示广告页面Activity
 */
public class PaintedEggshellActivity extends BaseActivity implements AdListener {

    private PeriscopeLayout periscopeLayout;
    private CardView adCard;
    private NativeAd nativeAd;

    private AdChoicesView adChoicesView;
    /**
     * Delay between balloons, first 100 ms and then 400 ms after initAdTiming.
     */
    private int adDelay;
    private final Handler handler = new Handler();

    /**
     * Fills the unit's title, body, media and action text from the ad, adds an AdChoices view,
     * registers the whole unit for clicks and slides it up over one second.
     */
    public static void bindNativeAd(NativeAd ad, View adUnit,
                                    Context context) {


        TextView nativeAdTitle = (TextView) adUnit.findViewById(R.id.name);
        TextView nativeAdBody = (TextView) adUnit.findViewById(R.id.website);
        MediaView nativeAdIcon = (MediaView) adUnit.findViewById(com.facebook.ads.R.id.image);
        LinearLayout adChoicesContainer = (LinearLayout) adUnit
                .findViewById(R.id.ad_ic_action);

        nativeAdIcon.setAutoplay(AdSettings.isVideoAutoplay());
        nativeAdIcon.setAutoplayOnMobile(AdSettings.isVideoAutoplayOnMobile());
        nativeAdIcon.setNativeAd(ad);
        TextView callToActionButton = (TextView) adUnit
                .findViewById(R.id.open_link);
        callToActionButton.setText(ad.getAdCallToAction());
        callToActionButton.setVisibility(View.VISIBLE);

        // Setting the Text
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());

        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
        adChoicesContainer.addView(adChoicesView);

        // Register the whole ad view to listen for clicks.
        ad.registerViewForInteraction(adUnit);

        // fromYDelta 2.0 relative to self starts the unit two of its own heights below its place.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f // fromXDelta
                , Animation.RELATIVE_TO_SELF, 0.0f // toXDelta
                , Animation.RELATIVE_TO_SELF, 2.0f  // fromYDelta
                , Animation.RELATIVE_TO_SELF, 0.0f); // toYDelta

        translate.setDuration(1000);
        adUnit.startAnimation(translate);
        adUnit.setVisibility(View.VISIBLE);

    }

    private void requestNativeAd() {

        // The ad request waits 500 ms. MediaCacheFlag.ALL asks the SDK to cache the ad's media
        // before reporting it loaded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nativeAd = new NativeAd(PaintedEggshellActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID");
                nativeAd.setAdListener(PaintedEggshellActivity.this);
                nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
            }
        }, 500);
    }

    private void initAdTiming() {
        // The first post uses the 100 ms set earlier in onCreate; the 400 ms assigned next applies
        // from the second balloon on.
        scheduleRefresh();
        adDelay = 400;
    }

    private void initViews() {
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.activity_gc_main_sclll);
        adCard = (CardView) findViewById(R.id.ad_ll);
        periscopeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periscopeLayout.setVisibility(View.GONE);
                finish();
            }
        });
    }

    private void setFastRefreshDelay(){
        adDelay = 100;
    }

    private void scheduleRefresh(){

        // Reposts itself on every run, about 2.5 balloons a second at 400 ms, until onDestroy
        // removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                periscopeLayout.addRandomBalloon();
                scheduleRefresh();
            }
        }, adDelay);

    }

    @Override
    public void onAdLoaded(Ad ad) {

        // Ignores callbacks for any ad other than the one this page requested.
        if (nativeAd == null || nativeAd != ad) {
            return;
        }

        // Releases any earlier view registration before the card is bound again.
        nativeAd.unregisterView();

        // The card gets its AdChoices view only once, at index 0.
        if(adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            adCard.addView(adChoicesView, 0);
        }

        bindNativeAd(nativeAd, adCard, this);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * A failed load leaves the card as inflated, and nothing retries.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.painted_eggshell);
        setFastRefreshDelay();
        initViews();
        initAdTiming();
        requestNativeAd();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks stops the balloon loop and a pending ad request before the ad is
        // released.
        handler.removeCallbacksAndMessages(null);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
