/*
 * Loads a rewarded native full-screen ad into the activity's native_interstitial_reward view with
 * a fixed ad unit, and shows it on request. The view is looked up and wired on the first load, and
 * each later load reuses it. show only plays an ad that has already loaded, and never starts a
 * load itself. Callbacks forward every event to the single RewardedInterstitialListener and keep
 * loading current.
 */
package com.allevia.monetisationframework.ads;

import android.app.Activity;
import android.util.Log;

import com.allevia.monetisationframework.R;

public class RewardedInterstitialLoader {
    AdMobNativeInterstitialRewarded rewardedInterstitial;
    public boolean loading = false;
    public Activity activity;
    RewardedInterstitialListener listener;
    public RewardedInterstitialLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * No fallback load happens here. After a showing, the caller must call load again before the
     * next show can succeed.
     */
    private boolean tryShow() {
        if (rewardedInterstitial != null && rewardedInterstitial.isAdLoaded()) {
            rewardedInterstitial.show();
            return true;
        }
        return false;
    }
    private void loadRewardedInterstitial() {
        if (activity != null) {
            if (rewardedInterstitial == null) {
                // Requires native_interstitial_reward in the activity's layout. setListener must
                // be called first, because the callbacks use listener without a null check.
                rewardedInterstitial = activity.findViewById(R.id.native_interstitial_reward);
                rewardedInterstitial.setAdMobNativeFullScreenInterface(new AdMobNativeInterstitialRewarded.FullScreenInterface() {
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

                    // The listener hears of the failure while loading is still true, and the flag
                    // is cleared only afterwards.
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
            // loading is only reported and never checked, so repeated calls each issue a load on
            // the same view.
            loading = true;
            rewardedInterstitial.load(activity, "ca-app-pub-0000000000000000/0000000003");
        }
    }
    public boolean show(Activity activity, String placement) {
        if (tryShow()) {
            return true;
        }
        return false;
    }

    public void load() {
        loadRewardedInterstitial();
    }

    public void setListener(RewardedInterstitialListener listener) {
        this.listener = listener;
    }
    public interface RewardedInterstitialListener {
        void onInterstitialShown();

        void onInterstitialClosed();

        void onInterstitialFailed();

        void onInterstitialLoaded();
    }
}
