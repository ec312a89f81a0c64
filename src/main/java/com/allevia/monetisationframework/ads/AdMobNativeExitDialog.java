/*
 * Full-screen exit prompt that shows an AdMob native ad above three buttons: cancel, exit the app,
 * or open a store page. load() sends an ad request; when the native ad arrives,
 * NativeAdLoadedHandler swaps it in, and bindNativeAd fills the views, sets adLoaded, calls the
 * listener's onAdReady and schedules a 59-minute task that clears adLoaded. The host checks
 * isAdLoaded and then calls show(). hide() runs from the buttons, the dismiss layer or the ad's
 * close event. The listener must be set before an ad binds or show/hide run, because each of these
 * calls it without a null check.
 */
package com.allevia.monetisationframework.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.allevia.monetisationframework.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdMobNativeExitDialog extends RelativeLayout {
    private NativeAdView nativeAdView;
    TextView headlineView;
    TextView bodyView;
    TextView callToActionView;
    ImageView iconView;
    MediaView mediaView;
    View placeholderView;
    AdLoader.Builder adLoaderBuilder;
    AdLoader adLoader;
    private NativeAd nativeAd;
    private String adUnitId;
    /**
     * Stays null until load gets a non-null activity; the exit button checks it, so before that
     * the exit button does nothing.
     */
    private Activity hostActivity;
    /**
     * Set true by bindNativeAd; only ResetFlagTask sets it back to false.
     */
    boolean adLoaded = false;
    View dismissLayer;
    private View touchBlocker;
    ExitDialogListener listener;
    boolean visible = false;
    /**
     * The no-argument Handler posts to the looper of the thread that builds this view, normally
     * the UI thread, where resetTask then runs.
     */
    Handler handler = new Handler();
    Runnable resetTask = new ResetFlagTask();
    /**
     * 59 × 60 × 1000 = 3,540,000 ms; the int product is far below Integer.MAX_VALUE, so it does
     * not overflow.
     */
    long cooldownMillis = 59 * 60 * 1000;

    Context context;
    public AdMobNativeExitDialog(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }
    private void scheduleCooldown() {
        // Removing first keeps at most one reset pending, so a second bind restarts the 59-minute
        // window instead of queuing another task.
        cancelCooldown();
        handler.postDelayed(resetTask, cooldownMillis);
    }

    private void cancelCooldown() {
        handler.removeCallbacks(resetTask);
    }

    /**
     * Marks the ad stale so isAdLoaded returns false and the host can request a new one; it
     * changes only the flag, not the bound ad or the views.
     */
    class ResetFlagTask implements Runnable {
        @Override
        public void run() {
            adLoaded = false;
        }
    }

    private void resetState() {
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout, so findViewById on this finds them too.
        View root = View.inflate(context, R.layout.ad_container_admob_native_exit, this);
        touchBlocker = root.findViewById(R.id.touch_blocker);
        // Consuming every touch keeps taps on the backdrop from reaching the views beneath the
        // dialog.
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
        dismissLayer = findViewById(R.id.dismiss_layer);
        // Tapping the dismiss layer closes the dialog the same way the cancel button does.
        dismissLayer.setOnClickListener(new DismissClickListener());


        // Starts hidden; only show() makes it visible.
        setVisibility(GONE);

        // Prepare dialog
        Button cancelButton = findViewById(R.id.ad_exit_button_btn);

        cancelButton.setOnClickListener(new OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           hide();
                                       }
                                   }
        );

        Button exitButton = findViewById(R.id.okay_btn);
        exitButton.setOnClickListener(new OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       // Once load has supplied an activity, this hides the
                                       // dialog, finishes the host and ends the process with
                                       // System.exit(0).
                                       if(hostActivity != null){
                                           hide();
                                           hostActivity.finish();
                                           System.exit(0);
                                       }

                                   }
                               }
        );
        Button moreAppsButton = findViewById(R.id.stroke_btn);
        moreAppsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a developer page in the Play Store or a browser; if no app handles the
                // link, the exception is swallowed and the dialog still closes.
                try {
                    hostActivity.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                } catch (ActivityNotFoundException anfe) {
                }
                hide();
            }
        }
        );



        ConstraintLayout rootLayout = findViewById(R.id.root_layout);

        CardView exitCard = findViewById(R.id.exit);

        TextView messageView = findViewById(R.id.textView3);

    }

    class DismissClickListener implements OnClickListener {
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
        // Asset views are registered with the NativeAdView before setNativeAd so the SDK can
        // attribute clicks and impressions to them.
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaView);

        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        // An ad without an icon hides the icon view rather than leaving an empty or earlier image.
        if (icon != null) {
            iconView.setImageDrawable(icon.getDrawable());
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        nativeAdView.setNativeAd(nativeAd);
        // The flag is set before onAdReady, so a listener that checks isAdLoaded inside the
        // callback sees true.
        adLoaded = true;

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
        // hide cancels the pending reset just as show does.
        cancelCooldown();
        dismissLayer.setVisibility(GONE);
        // The listener is told after dismissLayer is hidden but before this view turns GONE.
        listener.onVisibilityChanged();
        setVisibility(GONE);

        visible = false;
    }

    public void load(Activity hostActivity, String adUnitId) {
        resetState();
        // A null activity makes load a no-op: no request is sent and the earlier state is kept.
        if(hostActivity!=null) {
            this.hostActivity = hostActivity;
            this.adUnitId = adUnitId;
            adLoaderBuilder = new AdLoader.Builder(hostActivity, adUnitId);
            adLoaderBuilder.forNativeAd(new NativeAdLoadedHandler());
            // Video assets start muted.
            adLoaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());

            adLoader = adLoaderBuilder.withAdListener(new ExitAdListener()).build();
            adLoader.loadAd(new AdRequest.Builder().build());

            // Drops any reset left from the previous ad; adLoaded keeps its current value until
            // the new ad binds.
            cancelCooldown();
        }
    }

    public void show(){
        // Cancelling here keeps adLoaded true after the ad is shown, until a later bind schedules
        // a new reset.
        cancelCooldown();
        dismissLayer.setVisibility(VISIBLE);
        listener.onVisibilityChanged();
        setVisibility(VISIBLE);
        visible = true;
    }

    public boolean isAdLoaded(){

        return adLoaded;
    }

    class NativeAdLoadedHandler implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd ad) {
            // Destroying the previous ad before replacing it releases its resources, so only one
            // NativeAd stays live.
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = ad;
            bindNativeAd();
        }
    }

    class ExitAdListener extends AdListener{

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Closing the ad's opened content also closes the dialog.
            hide();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Forwarded so the host can react when the ad opens content, such as after a click.
            listener.onAdOpened();
        }
    }

    public interface ExitDialogListener{
        void onAdOpened();
        void onVisibilityChanged();
        void onAdReady();
    }

    public void setAdMobNativeFullScreenInterface(ExitDialogListener listener){
        this.listener = listener;
    }

}
