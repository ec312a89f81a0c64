/*
 * Follows the same flow as NativeInterstitialLoader, but drives a second native full-screen view,
 * native_interstitial2, with its own ad unit id. The view is looked up and wired on the first
 * load. The callbacks update loading and forward events to the listener. A show request with
 * nothing ready triggers a fresh load and returns false.
 */
package com.allevia.monetisationframework.ads;

import android.app.Activity;
import android.util.Log;

import com.allevia.monetisationframework.R;

public class NativeInterstitialLoader2 {
    AdMobNativeFullScreenInterstitial2 nativeInterstitial2;
    public boolean loading = false;
    public Activity activity;
    public String adUnitId;
    NativeInterstitialListener listener;

    public NativeInterstitialLoader2(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    private boolean tryShow() {
        if (nativeInterstitial2 != null && nativeInterstitial2.isAdLoaded()) {
            nativeInterstitial2.show();
            return true;
        } else {
            // Starting a load on a failed show means repeated show calls each issue a request
            // until one reports loaded.
            loadNativeInterstitial();
        }
        return false;
    }

    private void loadNativeInterstitial() {
        if (activity != null) {
            if (nativeInterstitial2 == null) {
                // Requires the activity's layout to contain native_interstitial2. The lookup and
                // callback wiring happen once, and later loads reuse them.
                nativeInterstitial2 = activity.findViewById(R.id.native_interstitial2);
                // Callbacks dereference listener directly, so setListener must be called before
                // any load completes.
                nativeInterstitial2.setAdMobNativeFullScreenInterface(new AdMobNativeFullScreenInterstitial2.InterstitialListener() {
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
            // loading is only reported, never checked, so overlapping calls each issue a load.
            loading = true;
            nativeInterstitial2.load(activity, adUnitId);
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
