/*
 * Builds a native express ad view sized to the screen width, adds it to a LinearLayout in the
 * hosting activity, then requests an ad. load is the only public entry and runs showAd. showAd
 * finds the container, sizes and attaches the view, wires the video and ad listeners, and forwards
 * load results to the optional AdCallback. The container is made visible once an ad arrives.
 */
package com.evralio.wakeup.battery.support;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

public class NativeAdBanner {
    /**
     * Must be an Activity, because showAd casts it to find the container.
     */
    private Context context;
    private String adUnitId;

    /**
     * In dp and converted with screen density; 0 means no top margin.
     */
    private int topMargin = 0;
    /**
     * In dp and subtracted from the screen width in dp; the constructor always replaces this
     * default.
     */
    private int horizontalPadding = 32;
    private NativeExpressAdView adView;

    private LinearLayout container;
    private int containerId;

    public NativeAdBanner(Context context, String adUnitId, int containerId, int horizontalPadding) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.containerId = containerId;
        this.horizontalPadding = horizontalPadding;
    }


    /**
     * Each call creates and attaches a new ad view. The container id must name a LinearLayout in
     * the activity's current layout, or the cast or addView fails.
     */
    private void showAd(final AdCallback callback) {
        container = (LinearLayout) ((Activity) context).findViewById(containerId);

        // Create view
        adView = new NativeExpressAdView(context);

        // An id containing this marker is only logged: the view is never attached or loaded, and
        // the callback never fires.
        if (adUnitId.contains("ADMOBID")) {
            Log.e("screenLock", "ADMOB id error");
        } else {
            // Set adUnitId
            adView.setAdUnitId(adUnitId);

            // Calculate ad size
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int widthPixels = displayMetrics.widthPixels;
            float density = displayMetrics.density;


            // Converts pixels to dp with rounding: 1080 px at density 3 is 360.5, so 360, and
            // minus 32 padding gives an ad 328 dp wide and 80 high.
            int adWidth = (int) (widthPixels / density + 0.5f);
            adWidth = adWidth - horizontalPadding;
            AdSize adSize = new AdSize(adWidth, 80);

            // Setting ad size
            adView.setAdSize(adSize);

            // Add view to parent view


            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (topMargin != 0) {
                // The dp margin becomes pixels by truncation.
                linearLayoutParams.setMargins(0, (int) (density * topMargin), 0, 0);

            }
            container.addView(adView, linearLayoutParams);

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            // Apply video options via the VideoOptions object.
            adView.setVideoOptions(videoOptions);
            final VideoController vc = adView.getVideoController();
            // Register the video lifecycle callbacks.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    Log.d("screenLock", "Video playback is finished.");
                    super.onVideoEnd();
                }
            });


            // Add AdListener
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (callback != null) {
                        callback.onAdFailedToLoad(errorCode);
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                    // Only success changes visibility; a failed load leaves the container as it
                    // was.
                    if (!container.isShown()) {
                        container.setVisibility(View.VISIBLE);
                    }

                    if (vc.hasVideoContent()) {
                        Log.d("screenLock", "Received an ad that contains a video asset.");
                    } else {
                        Log.d("screenLock", "Received an ad that does not contain a video asset.");
                    }

                }
            });

            // Load ad
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }

    }

    /**
     * Takes effect only if called before load, since showAd reads it when building the layout
     * params.
     */
    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void load(AdCallback callback) {
        showAd(callback);
    }
}
