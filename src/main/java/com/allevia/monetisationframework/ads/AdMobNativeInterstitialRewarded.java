/*
 * Shows one AdMob native ad as a full-screen overlay that stays hidden until asked. load() builds
 * an AdLoader with muted video. When an ad arrives, NativeAdLoadedListener destroys any earlier
 * ad, stores the new one and calls bindNativeAd, which fills the inflated asset views, sets
 * adLoaded and starts a handler timer that clears the flag. show() and close() toggle the overlay
 * and report to the FullScreenInterface. That interface must be set before load(), since every
 * callback calls it without a null check, and show() relies on the activity stored by a successful
 * load().
 */
package com.allevia.monetisationframework.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevia.monetisationframework.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdMobNativeInterstitialRewarded extends RelativeLayout {
    Context context;
    ImageView closeButton;
    MediaView mediaView;
    TextView ctaView;
    TextView bodyView;
    FullScreenInterface fullScreenListener;
    /**
     * Set only in bindNativeAd and cleared only by ExpiryTask; because show() and load() cancel
     * the timer, a flag that was true before them stays true.
     */
    boolean adLoaded = false;
    AdLoader.Builder adLoaderBuilder;
    AdLoader adLoader;
    TextView headlineView;
    ImageView iconView;
    View contentView;
    /**
     * The no-argument Handler uses the looper of the thread that constructs the view, so
     * ExpiryTask runs on that thread.
     */
    Handler handler = new Handler();
    Runnable expiryTask = new ExpiryTask();
    /**
     * 59 * 60 * 1000 = 3,540,000 ms, so a bound ad counts as loaded for 59 minutes unless the
     * timer is cancelled.
     */
    long expiryMillis = 59 * (60 * 1000);
    private Activity activity;
    private View touchView;
    private String adUnitId;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;


    public AdMobNativeInterstitialRewarded(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void cancelTimer() {
        handler.removeCallbacks(expiryTask);
    }

    private void prepareLoad() {
    }

    private void initViews() {

        View root;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            root = inflate(context, R.layout.native_interstitial_layout_portarait, this);

            Log.e("OrientNative", "ORIENTATION_PORTRAIT");
        } else {
            root = inflate(context, R.layout.native_interstitial_layout_portarait, this);

            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
        }
        touchView = root.findViewById(R.id.touch_view);
        // TouchBlocker returns true and so consumes every touch on this view, keeping touches over
        // the overlay from reaching views beneath it.
        touchView.setOnTouchListener(new TouchBlocker());

        nativeAdView = root.findViewById(R.id.native_ad_view);
        headlineView = root.findViewById(R.id.ad_headline);
        headlineView.setSelected(true);
        bodyView = root.findViewById(R.id.ad_body);
        bodyView.setSelected(true);
        ctaView = root.findViewById(R.id.ad_call_to_action);
        ctaView.setSelected(true);
        iconView = root.findViewById(R.id.ad_app_icon);
        mediaView = root.findViewById(R.id.ad_media);
        contentView = findViewById(R.id.ad_content);

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new CloseClickListener());

        setVisibility(GONE);
    }

    /**
     * Cancelling first keeps at most one ExpiryTask queued, so each newly bound ad restarts the
     * full expiry window.
     */
    private void startExpiryTimer() {
        cancelTimer();

        handler.postDelayed(expiryTask, expiryMillis);
    }

    /**
     * Requires nativeAd to be set; the asset views are registered and filled before setNativeAd is
     * called at the end.
     */
    private void bindNativeAd() {

        nativeAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoLifecycleListener());
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(ctaView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaView);

        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        ctaView.setText(nativeAd.getCallToAction());


        NativeAd.Image icon = nativeAd.getIcon();
        // Without an icon the view is hidden directly; with one, the drawable is set at once and
        // only the visibility change is posted to the UI thread through the stored activity.
        if (icon != null) {
            iconView.setImageDrawable(icon.getDrawable());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iconView.setVisibility(View.VISIBLE);
                }
            });
        } else
            iconView.setVisibility(View.GONE);


        nativeAdView.setNativeAd(nativeAd);

        adLoaded = true;

        startExpiryTimer();
    }

    /**
     * Order: stop expiry, hide the close button, report onPrepare, hide the overlay, then report
     * onClosed. adLoaded is left as it is.
     */
    public void close() {
        cancelTimer();
        closeButton.setVisibility(GONE);

        fullScreenListener.onPrepare();

        setVisibility(GONE);

        fullScreenListener.onClosed();
    }

    /**
     * A null activity returns at once and keeps any earlier ad and state. Each call creates a new
     * AdLoader; the previous native ad is destroyed only when the next one arrives.
     */
    public void load(Activity activity, String adUnitId) {
        prepareLoad();
        Log.e("interstitialTest123", "567 ");
        if (activity == null) {
            return;
        }
        this.activity = activity;

        this.adUnitId = adUnitId;

        adLoaderBuilder = new AdLoader.Builder(activity, adUnitId);
        NativeAdLoadedListener listener = new NativeAdLoadedListener();
        adLoaderBuilder.forNativeAd(listener);

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adLoaderBuilder.withNativeAdOptions(adOptions);

        Log.e("interstitialTest123", "778 ");
        adLoader = adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Routes the SDK's closed event through close(), so the overlay hides and the
                // listener gets onPrepare and onClosed.
                close();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                // A failed load leaves adLoaded and any earlier bound ad untouched.
                fullScreenListener.onFailed();
                Log.e("interstitialTest123", "onAdFailedToLoad 135ff: " + loadAdError);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("interstitialTest123", "onAdLoaded 777ff: ");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                fullScreenListener.onOpened();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
        // Cancelling here stops the earlier ad's expiry while the request is pending; bindNativeAd
        // starts a new timer when an ad arrives.
        cancelTimer();
    }

    /**
     * On the UI thread runOnUiThread runs at once, so the close button appears, then onPrepare is
     * reported, then the overlay becomes visible; from another thread both visibility changes are
     * queued instead.
     */
    public void show() {
        cancelTimer();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(VISIBLE);
            }
        });
        fullScreenListener.onPrepare();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setAdMobNativeFullScreenInterface(FullScreenInterface fullScreenInterface) {
        this.fullScreenListener = fullScreenInterface;
    }

    /**
     * onLoaded follows binding, onFailed a load error and onOpened the SDK's opened event;
     * onPrepare is called both before showing and before hiding, and onClosed after hiding.
     */
    public interface FullScreenInterface {

        void onOpened();

        void onPrepare();

        void onLoaded();

        void onFailed();

        void onClosed();
    }

    class TouchBlocker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }

    }

    /**
     * Runs expiryMillis after binding unless show(), close() or load() cancels it first; it only
     * clears the flag and leaves the ad bound.
     */
    class ExpiryTask implements Runnable {
        @Override
        public void run() {
            adLoaded = false;
        }
    }

    class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            close();
        }
    }

    class VideoLifecycleListener extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();

        }
    }

    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {

            Log.e("interstitialTest123", "native ad loaded 135 fff: ");

            // The field is set before bindNativeAd, which reads it; the ad it replaces is
            // destroyed first.
            if (AdMobNativeInterstitialRewarded.this.nativeAd != null) {
                AdMobNativeInterstitialRewarded.this.nativeAd.destroy();
            }
            AdMobNativeInterstitialRewarded.this.nativeAd = nativeAd;

            bindNativeAd();

            // Reported after bindNativeAd, so isAdLoaded() already returns true inside onLoaded.
            fullScreenListener.onLoaded();
        }
    }

}
