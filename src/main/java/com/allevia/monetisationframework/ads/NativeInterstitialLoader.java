/*
 * Drives a native full-screen interstitial view found in the host activity's layout, loading it
 * with the ad unit given at construction. The view and its callback are set up on the first load.
 * The callbacks keep the loading flag current and forward each event to the single
 * NativeInterstitialListener. show plays the ad only when the view reports one loaded. Otherwise
 * it starts a new load and returns false, so a later call can succeed.
 */
package com.allevia.monetisationframework.ads;

import android.app.Activity;
import android.util.Log;

import com.allevia.monetisationframework.R;

public class NativeInterstitialLoader {
    AdMobNativeFullScreenInterstitial nativeInterstitial;
    public boolean loading = false;
    public Activity activity;
    public String adUnitId;
    NativeInterstitialListener listener;

    public NativeInterstitialLoader(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    private boolean tryShow() {
        if (nativeInterstitial != null && nativeInterstitial.isAdLoaded()) {
            nativeInterstitial.show();
            return true;
        } else {
            loadNativeInterstitial();
        }
        return false;
    }

    private void loadNativeInterstitial() {
        // With a null activity the call does nothing, and loading keeps its previous value.
        if (activity != null) {
            if (nativeInterstitial == null) {
                // The activity's layout must contain this id. The view found here, and the
                // callback attached to it, are kept for every later load.
                nativeInterstitial = activity.findViewById(R.id.native_interstitial);
                // Each callback calls listener without a null check, so setListener must run
                // before the first load can report back.
                nativeInterstitial.setAdMobNativeFullScreenInterface(new AdMobNativeFullScreenInterstitial.InterstitialListener() {
                    @Override
                    public void onAdOpened() {
                        listener.onInterstitialShown();

                    }

                    @Override
                    public void onVisibilityChanged() {

                    }

                    @Override
                    public void onAdReady() {
                        Log.e("interstitialTest123", "native int loaded: ");
                        loading = false;
                        listener.onInterstitialLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad() {
                        loading = false;
                        Log.e("!!!!!", "onNativeInterstitialFailedToLoad: ");
                        listener.onInterstitialFailed();
                    }

                    @Override
                    public void onAdHidden() {
                        listener.onInterstitialClosed();
                        Log.e("interstitialTest123", "onInterstitialClosed: 123 ");
                    }
                });

            }
            // loading stays true until onAdReady or onAdFailedToLoad. It is only reported, never
            // checked, so each call issues a load.
            loading = true;
            // Each load request reuses the same cached view with the constructor's ad unit id.
            nativeInterstitial.load(activity, adUnitId);
        }
    }

    public boolean show(Activity activity, String placement) {
        if (tryShow()) {
            return true;
        }
        return false;
    }

    public void load() {
        loadNativeInterstitial();
    }

    public void setListener(NativeInterstitialListener listener) {
        this.listener = listener;
    }

    public interface NativeInterstitialListener {
        void onInterstitialShown();

        void onInterstitialClosed();

        void onInterstitialLoaded();

        void onInterstitialFailed();
    }
}
