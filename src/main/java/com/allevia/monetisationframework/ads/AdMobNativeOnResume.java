/*
 * Shows one AdMob native ad as a full-screen overlay with a skip control that starts closing the
 * overlay three seconds after it appears. load() builds an AdLoader with muted video.
 * NativeAdLoadedListener destroys any earlier ad, stores the new one and calls bindNativeAd, which
 * fills the asset views, sets adLoaded and starts a handler timer that clears it. show() reveals
 * the overlay, shows a countdown and swaps the skip button's listener after the delay; close()
 * hides the overlay. The FullScreenInterface must be set before load(), since the callbacks call
 * it without a null check, and show() relies on the activity stored by load().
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

public class AdMobNativeOnResume extends RelativeLayout {
    Context context;
    /**
     * closeButton closes the overlay at once; skipButton closes it only after show()'s delay has
     * passed.
     */
    View closeButton,skipButton;
    MediaView mediaView;
    TextView ctaView;
    TextView bodyView;
    FullScreenInterface fullScreenListener;
    boolean adLoaded = false;
    AdLoader.Builder adLoaderBuilder;
    AdLoader adLoader;
    TextView headlineView;
    ImageView iconView;
    /**
     * show() swaps countdownView and closeHintView: the countdown shows first, then the hint after
     * 3000 ms.
     */
    View contentView,closeHintView,countdownView;
    Handler handler = new Handler();
    Runnable expiryTask = new ExpiryTask();
    /**
     * 3,540,000 ms (59 * 60 * 1000) is how long a bound ad stays marked as loaded if it is not
     * shown or reloaded.
     */
    long expiryMillis = 59 * (60 * 1000);
    private Activity activity;
    private View touchView;
    private String adUnitId;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;

    public AdMobNativeOnResume(Context context, AttributeSet attrs) {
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

            root = inflate(context, R.layout.native_on_resume_layout_portarait, this);

            Log.e("OrientNative", "ORIENTATION_PORTRAIT");
        } else {
            root = inflate(context, R.layout.native_on_resume_layout_portarait, this);

            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
        }
        touchView = root.findViewById(R.id.touch_view);
        // TouchBlocker consumes every touch, so views beneath the overlay receive no touches while
        // it is visible.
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

        closeButton = findViewById(R.id.resume_close_button);
        skipButton = findViewById(R.id.action_skip);
        // Only the close button is wired here; the skip button gets its listeners in show().
        closeButton.setOnClickListener(new CloseClickListener());
        countdownView = findViewById(R.id.countdown);
        closeHintView = findViewById(R.id.close_hint);


        setVisibility(GONE);
    }

    /**
     * Cancelling first keeps a single ExpiryTask queued per view.
     */
    private void startExpiryTimer() {
        cancelTimer();

        handler.postDelayed(expiryTask, expiryMillis);
    }

    /**
     * Needs nativeAd set by NativeAdLoadedListener; the assets are registered and filled, then
     * setNativeAd is called last.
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


        // A missing icon hides the icon view immediately; a present one sets the drawable directly
        // and posts only the visibility change to the UI thread.
        NativeAd.Image icon = nativeAd.getIcon();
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
     * Changes neither adLoaded nor the skip button; the listener hears onPrepare while the overlay
     * is still visible and onClosed after it is gone.
     */
    public void close() {
        cancelTimer();
        closeButton.setVisibility(GONE);

        fullScreenListener.onPrepare();

        setVisibility(GONE);

        fullScreenListener.onClosed();
    }

    /**
     * Returns without effect for a null activity. The activity is kept for later runOnUiThread
     * calls in bindNativeAd and show().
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
        AdMobNativeOnResume.NativeAdLoadedListener listener = new AdMobNativeOnResume.NativeAdLoadedListener();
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

                // The SDK's closed event reuses close(), which gives the same hide order and
                // callbacks as a tap on the close button.
                close();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                // Only reports failure; adLoaded and any previously bound ad are left as they
                // were.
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
        // Stops the earlier ad's expiry; a newly bound ad restarts it.
        cancelTimer();
    }

    /**
     * show() cancels the expiry, so isAdLoaded() keeps returning true after the overlay is shown.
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

        // The skip button does nothing until the countdown has passed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countdownView.setVisibility(View.VISIBLE);
                closeHintView.setVisibility(View.INVISIBLE);

                skipButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        });
        // new Handler() takes the calling thread's looper, so show() must be called on a thread
        // that has one. close() does not cancel this delayed task, so if the overlay closes within
        // 3000 ms the countdown and hint still switch and the skip listener is still set
        // afterwards.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownView.setVisibility(View.GONE);
                        closeHintView.setVisibility(View.VISIBLE);
                        // From here a skip tap closes the overlay just like the close button.
                        skipButton.setOnClickListener(new AdMobNativeOnResume.CloseClickListener());

                    }
                });
            }
        }, 3000);

    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setAdMobNativeFullScreenInterface(FullScreenInterface fullScreenInterface) {
        this.fullScreenListener = fullScreenInterface;
    }

    /**
     * onPrepare comes before both showing and hiding, onClosed follows hiding, and onOpened
     * mirrors the SDK's opened event.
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
     * Clears only the flag; the bound ad and its views remain in place.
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
            if (AdMobNativeOnResume.this.nativeAd != null) {
                AdMobNativeOnResume.this.nativeAd.destroy();
            }
            AdMobNativeOnResume.this.nativeAd = nativeAd;

            bindNativeAd();

            // Called after binding, so isAdLoaded() is already true when the listener runs.
            fullScreenListener.onLoaded();
        }
    }

}
