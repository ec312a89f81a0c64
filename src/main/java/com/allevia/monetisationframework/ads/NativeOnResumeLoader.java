/*
 * Loads a native full-screen ad into the activity's native_on_resume view with a fixed ad unit,
 * and shows it on request. The view and its callback are set up on the first load and reused after
 * that. Unlike the interstitial loaders, show never starts a load. The caller must call load first
 * and again after each showing. Callbacks forward events to the OnResumeAdListener and update the
 * loading flag.
 */
package com.allevia.monetisationframework.ads;

import android.app.Activity;
import android.util.Log;

import com.allevia.monetisationframework.R;

public class NativeOnResumeLoader {
    AdMobNativeOnResume onResumeAd;
    public boolean loading = false;
    public Activity activity;
    OnResumeAdListener listener;

    public NativeOnResumeLoader(Activity activity) {
        this.activity = activity;

    }

    /**
     * Returns false both when no load has run yet and when the last load has not finished or has
     * failed.
     */
    private boolean tryShow() {
        if (onResumeAd != null && onResumeAd.isAdLoaded()) {
            onResumeAd.show();
            return true;
        }
        return false;
    }

    private void loadOnResumeAd() {
        if (activity != null) {
            if (onResumeAd == null) {
                // The activity's layout must contain native_on_resume, and setListener must
                // precede load because the callbacks use listener unchecked.
                onResumeAd = activity.findViewById(R.id.native_on_resume);
                onResumeAd.setAdMobNativeFullScreenInterface(new AdMobNativeOnResume.FullScreenInterface() {
                    @Override
                    public void onOpened() {
                        listener.onInterstitialShown();
                    }

                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public void onLoaded() {
                        Log.e("interstitialRewarded123", "native int loaded: ");
                        loading = false;
                        listener.onInterstitialLoaded();

                    }

                    // The listener is called before loading is cleared, so a listener that reads
                    // loading during onInterstitialFailed still sees true.
                    @Override
                    public void onFailed() {
                        listener.onInterstitialFailed();
                        loading = false;
                        Log.e("!!!!!", "onNativeInterstitialFailedToLoad: ");
                    }

                    @Override
                    public void onClosed() {
                        listener.onInterstitialClosed();
                        Log.e("interstitialTest123", "onInterstitialClosed: 123 ");
                    }
                });
            }
            // loading stays true until onLoaded or onFailed arrives. It is never checked, so each
            // call issues a load.
            loading = true;
            onResumeAd.load(activity, "ca-app-pub-0000000000000000/0000000004");
        }
    }

    public boolean show(Activity activity, String placement) {
        if (tryShow()) {
            return true;
        }
        return false;
    }

    public void load() {
        loadOnResumeAd();
    }

    public void setListener(OnResumeAdListener listener) {
        this.listener = listener;
    }

    public interface OnResumeAdListener {
        void onInterstitialShown();

        void onInterstitialClosed();

        void onInterstitialFailed();

        void onInterstitialLoaded();
    }
}
