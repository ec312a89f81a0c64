/*
 * Full-screen overlay that loads an AdMob native ad and shows it with a close button. load()
 * builds an AdLoader whose listener passes failures and opens on to the host.
 * NativeAdLoadedHandler destroys any earlier ad and calls bindNativeAd, which fills the views,
 * sets loaded, calls onAdReady and starts a 59-minute timer that clears loaded. The host calls
 * show() once isAdLoaded is true; the close button or the ad's close event calls hide(), which
 * reports onVisibilityChanged and then onAdHidden. The listener must be set before load's
 * callbacks fire or show/hide run.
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

public class AdMobNativeFullScreenInterstitial2 extends RelativeLayout {

    private NativeAdView nativeAdView;
    TextView headlineView;
    TextView bodyView;
    TextView callToActionView;
    ImageView iconView;
    MediaView mediaView;
    View placeholderView;
    AdLoader.Builder adLoaderBuilder;
    AdLoader adLoader;
    ImageView closeButton;
    private View touchBlocker;
    private NativeAd nativeAd;
    private String adUnitId;
    /**
     * Null until load gets a non-null activity; show and the icon step in bindNativeAd post
     * through it, so load has to run first.
     */
    private Activity hostActivity;
    /**
     * bindNativeAd sets it true; only ResetFlagTask sets it back to false.
     */
    boolean loaded = false;
    Handler handler = new Handler();
    Runnable resetTask = new ResetFlagTask();
    /**
     * 59 × 60 × 1000 = 3,540,000 ms, far below the int limit.
     */
    long cooldownMillis = 59 * 60 * 1000;
    Context context;

    public AdMobNativeFullScreenInterstitial2(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void scheduleCooldown() {
        // Removing first keeps a single pending reset, so a new bind restarts the 59-minute
        // window.
        cancelCooldown();
        handler.postDelayed(resetTask, cooldownMillis);
    }

    private void cancelCooldown() {
        handler.removeCallbacks(resetTask);
    }

    class ResetFlagTask implements Runnable {
        @Override
        public void run() {
            // Only the flag changes; the bound ad and the views stay as they are.
            loaded = false;
        }
    }

    private void resetState() {
    }

    private void initViews() {
        View root;
        // Both branches inflate the same layout into this view and differ only in the logged text.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            root = View.inflate(context, R.layout.ad_container_admob_native_full_screen, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");
        } else {
            root = View.inflate(context, R.layout.ad_container_admob_native_full_screen, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
        }
        touchBlocker = root.findViewById(R.id.touch_blocker);
        // Consuming every touch stops taps from passing through to the screen behind the overlay.
        touchBlocker.setOnTouchListener(new TouchConsumer());
        nativeAdView = root.findViewById(R.id.native_ad_view);
        headlineView = root.findViewById(R.id.ad_headline);
        headlineView.setSelected(true);
        bodyView = root.findViewById(R.id.ad_description);
        bodyView.setSelected(true);
        callToActionView = root.findViewById(R.id.ad_cta);
        callToActionView.setSelected(true);
        iconView = root.findViewById(R.id.ad_app_icon);
        mediaView = root.findViewById(R.id.ad_media);
        placeholderView = findViewById(R.id.ad_placeholder);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new CloseClickListener());
        // The overlay stays hidden until show().
        setVisibility(GONE);
    }

    class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            hide();
        }
    }

    class TouchConsumer implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }

    private void bindNativeAd() {
        nativeAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoCallbacks());
        // Asset views are registered before setNativeAd so the SDK can track clicks and
        // impressions on them.
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaView);

        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            iconView.setImageDrawable(icon.getDrawable());
            // The drawable is set on the calling thread; only the visibility change is posted to
            // the UI thread.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iconView.setVisibility(VISIBLE);
                }
            });

        } else {
            // An ad without an icon hides the icon view.
            iconView.setVisibility(GONE);
        }
        nativeAdView.setNativeAd(nativeAd);
        // loaded is true before onAdReady, so the listener can call show() from inside the
        // callback.
        loaded = true;
        listener.onAdReady();

        scheduleCooldown();// clears the loaded flag after 59 minutes
    }

    class VideoCallbacks extends VideoController.VideoLifecycleCallbacks {
        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    public void hide() {

        cancelCooldown();
        // Unlike show, hide changes views directly, so callers must be on the UI thread.
        closeButton.setVisibility(GONE);

        listener.onVisibilityChanged();
        setVisibility(GONE);

        // onAdHidden is reported after the view is GONE.
        listener.onAdHidden();
    }

    public void load(Activity hostActivity, String adUnitId) {
        resetState();
        Log.e("interstitialTest123", "567 ");
        // A null activity means no request and no callbacks.
        if(hostActivity!=null) {
            this.hostActivity = hostActivity;
            this.adUnitId = adUnitId;

            adLoaderBuilder = new AdLoader.Builder(hostActivity, adUnitId);
            adLoaderBuilder.forNativeAd(new NativeAdLoadedHandler());
            adLoaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());

            Log.e("interstitialTest123", "778 ");
            adLoader = adLoaderBuilder.withAdListener(new AdListener(){
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the ad's opened content hides the overlay too.
                    hide();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The host is told of the failure; loaded is not changed, so an ad bound
                    // earlier still counts as loaded.
                    super.onAdFailedToLoad(loadAdError);
                    // failed

                    listener.onAdFailedToLoad();
                    Log.e("interstitialTest123", "onAdFailedToLoad 135ff: " + loadAdError);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("interstitialTest123", "onAdLoaded 777ff: " );
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Passed on so the host can react when the ad opens content.
                    listener.onAdOpened();
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
            // Clears a reset left from the previous ad; loaded keeps its value until the new ad
            // binds.
            cancelCooldown();
        }
    }
    public void show(){
        // Cancelling the reset keeps loaded true after showing, until a later bind schedules a new
        // one.
        cancelCooldown();

        // Called on the UI thread, each block runs at once, in the order close button, listener,
        // overlay; from another thread both are queued and the listener may run before either.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(VISIBLE);
            }
        });
        listener.onVisibilityChanged();
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
    }

    public boolean isAdLoaded(){
        return loaded;
    }

    class NativeAdLoadedHandler implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd ad) {
            // The earlier ad is destroyed before being replaced, releasing its resources.
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            nativeAd = ad;
            bindNativeAd();
        }
    }

    /**
     * onVisibilityChanged comes from both show and hide; onAdHidden comes only from hide.
     */
    public interface InterstitialListener{
        void onAdOpened();
        void onVisibilityChanged();
        void onAdReady();
        void onAdFailedToLoad();
        void onAdHidden();
    }

    public void setAdMobNativeFullScreenInterface(InterstitialListener listener){
        this.listener = listener;
    }

    InterstitialListener listener;

}
