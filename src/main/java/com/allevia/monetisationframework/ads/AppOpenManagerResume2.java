package com.allevia.monetisationframework.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds at most one app open ad. The constructor registers with ProcessLifecycleOwner until the
 * host activity is destroyed. currentActivity is updated only by the ActivityLifecycleCallbacks
 * methods, which run once this object is registered with the Application.
 */
public class AppOpenManagerResume2 implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private final Activity hostActivity;
    private Activity currentActivity;

    private AppOpenAdListener listener;

    /**
     * Per instance, so this guard does not see ads showing from other managers.
     */
    private boolean adShowing = false;

    private AppOpenAd.AppOpenAdLoadCallback createAppOpenAdLoadCallback() {
        // Also kept in loadCallback, which each loadAd() replaces. The constructor's listener is
        // called with no null check.
        return loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);

                appOpenAd = ad;

                listener.onAdLoaded();
                Log.e("loadAds", "onResume2  -  onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                listener.onAdFailedToLoad();
                Log.e("loadAds", "onResume2  -  onAdFailedToLoad");
            }
        };
    }
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public AppOpenManagerResume2(Activity hostActivity, AppOpenAdListener listener) {
        this.hostActivity = hostActivity;

        this.listener = listener;

        // ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground,
        // not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {
        Log.e("AdsLoaded123","start");
        // A held ad is never replaced; the request is skipped while one is available.
        if (isAdAvailable())
            return;
        Log.e("AdsLoaded123","start2");
        AppOpenAd.AppOpenAdLoadCallback callback = createAppOpenAdLoadCallback();
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                hostActivity,
                "YOUR_APP_OPEN_AD_UNIT_ID_2",
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                callback);
        Log.e("AdsLoaded123","end");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.e("TestNewAds123","onStart");
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public boolean showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.

        if (!adShowing && isAdAvailable()) {

            Log.e("AdsTest453","Will show ad.   resume");



            // Set the fullscreen callback.



            FullScreenContentCallback fullScreenCallback =

                    new FullScreenContentCallback() {



                        @Override

                        public void onAdDismissedFullScreenContent() {

                            // Set the reference to null so isAdAvailable() returns false.

                            appOpenAd = null;

                            // adShowing is cleared only on dismissal.
                            adShowing = false;

                            // Reloading right after dismissal keeps an ad ready for the next call.
                            loadAd();

                        }



                        @Override

                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            // The ad can't be shown again: drop it and load the next one.
                            appOpenAd = null;

                            loadAd();

                        }



                        @Override

                        public void onAdShowedFullScreenContent() {

                            adShowing = true;

                        }

                    };



            appOpenAd.setFullScreenContentCallback(fullScreenCallback);

            // currentActivity must be non-null here; the current activity's end resets it to
            // null. The method returns true once show() is called, before adShowing is set.
            appOpenAd.show(currentActivity);
            return true;
        } else {
            Log.e("AdsTest453","On test.");

            // When nothing can be shown, a load starts so a later call may succeed. The load
            // returns early if an ad is still held.
            loadAd();
        }

        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity's end clears it; an older one may end after a newer resumed.
        if (currentActivity == activity) {
            currentActivity = null;
        }
        // The host's end also ends this manager's process-wide observation.
        if (activity == hostActivity) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        }
    }


}
