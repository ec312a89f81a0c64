package com.allevia.monetisationframework.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import androidx.lifecycle.MutableLiveData;

import com.allevia.monetisationframework.R;
import com.allevia.support.HelperClass;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

import ads.BannerAd;

/**
 * The framework's one ad manager. init creates and loads the overlays in the host activity's
 * layout (interstitial, rewarded, on-resume), the banner and the ads that lists show, and reports
 * to the host through its AdEventListener. Everything runs on the main thread.
 */
public class ConnectivityHolder {
    /**
     * Whether the mobile or the Wi-Fi network is connected, as ConnectivityReceiver last saw it.
     * It holds no value before the first broadcast.
     */
    public static final MutableLiveData<Boolean> internetConnected = new MutableLiveData<>();

    private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String NATIVE_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";
    /**
     * One ad for each list ad row: rows 2, 14 and 26.
     */
    private static final int LIST_AD_COUNT = 3;

    private static ConnectivityHolder instance;

    /**
     * Native ads for the lists (as getNativeAds) and the unlock dialog, added as they arrive. They are
     * loaded only when HelperClass.useNativeAds; otherwise lists show HelperClass.bannerAds.
     */
    public List<NativeAd> loadedNativeAds = new ArrayList<>();

    Activity activity;
    AdEventListener listener;
    NativeInterstitialLoader interstitialLoader;
    RewardedInterstitialLoader rewardedLoader;
    NativeOnResumeLoader onResumeLoader;
    BannerAd bannerAd;
    /**
     * Set when showRewarded shows the overlay; its close then grants the reward.
     */
    boolean rewardedShown = false;
    /**
     * Set by CloseSystemDialogsReceiver when the user leaves with Home or Recents; the next resume
     * shows the on-resume overlay.
     */
    boolean userLeft = false;

    private ConnectivityHolder() {
    }

    public static ConnectivityHolder getInstance() {
        if (instance == null) {
            instance = new ConnectivityHolder();
        }
        return instance;
    }

    /**
     * The activity's layout must hold native_interstitial, native_interstitial_reward,
     * native_on_resume and the FrameLayout adContainer, which gets the banner, hidden until
     * setBannerVisible(true).
     */
    public void init(Activity activity, AdEventListener listener) {
        this.activity = activity;
        this.listener = listener;
        rewardedShown = false;
        userLeft = false;

        // After an interstitial closes, the next one loads for the next back press.
        interstitialLoader = new NativeInterstitialLoader(activity, INTERSTITIAL_AD_UNIT_ID);
        interstitialLoader.setListener(new NativeInterstitialLoader.NativeInterstitialListener() {
            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialClosed() {
                interstitialLoader.load();
            }

            @Override
            public void onInterstitialLoaded() {
            }

            @Override
            public void onInterstitialFailed() {
            }
        });
        interstitialLoader.load();

        // The reward reaches the host as onRewardEarned, once a shown overlay closes.
        rewardedLoader = new RewardedInterstitialLoader(activity);
        rewardedLoader.setListener(new RewardedInterstitialLoader.RewardedInterstitialListener() {
            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialClosed() {
                if (rewardedShown) {
                    rewardedShown = false;
                    ConnectivityHolder.this.listener.onRewardEarned();
                    rewardedLoader.load();
                }
            }

            @Override
            public void onInterstitialFailed() {
                ConnectivityHolder.this.listener.onRewardedAdFailed();
            }

            @Override
            public void onInterstitialLoaded() {
            }
        });
        rewardedLoader.load();

        onResumeLoader = new NativeOnResumeLoader(activity);
        onResumeLoader.setListener(new NativeOnResumeLoader.OnResumeAdListener() {
            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialClosed() {
                onResumeLoader.load();
            }

            @Override
            public void onInterstitialFailed() {
            }

            @Override
            public void onInterstitialLoaded() {
            }
        });
        onResumeLoader.load();

        bannerAd = new BannerAd(activity);
        AdView bannerView = bannerAd.getAdView();
        bannerView.setVisibility(View.GONE);
        FrameLayout container = activity.findViewById(R.id.adContainer);
        container.addView(bannerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bannerAd.prepare();

        final List<NativeAd> nativeAds = loadedNativeAds = new ArrayList<>();
        if (HelperClass.useNativeAds) {
            AdLoader adLoader = new AdLoader.Builder(activity, NATIVE_AD_UNIT_ID)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            if (nativeAds.size() < LIST_AD_COUNT) {
                                nativeAds.add(nativeAd);
                            }
                        }
                    }).build();
            adLoader.loadAds(new AdRequest.Builder().build(), LIST_AD_COUNT);
        } else {
            // The adapter loads each list banner when it binds its row.
            HelperClass.bannerAds = new ArrayList<>();
            for (int i = 0; i < LIST_AD_COUNT; i++) {
                HelperClass.bannerAds.add(new BannerAd(activity));
            }
        }
    }

    /**
     * Hands loadedNativeAds to the lists, which show them at rows 2, 14 and 26.
     */
    public List<NativeAd> getNativeAds() {
        return loadedNativeAds;
    }

    public boolean isRewardedReady() {
        return rewardedLoader.rewardedInterstitial != null
                && rewardedLoader.rewardedInterstitial.isAdLoaded();
    }

    public void showRewarded() {
        if (rewardedLoader.show(activity, "rewarded")) {
            rewardedShown = true;
        }
    }

    public boolean isInterstitialReady() {
        return interstitialLoader.nativeInterstitial != null
                && interstitialLoader.nativeInterstitial.isAdLoaded();
    }

    public void showInterstitial() {
        interstitialLoader.show(activity, "interstitial");
    }

    /**
     * Starts a load, so the next back press may find an interstitial.
     */
    public void onNoInterstitial() {
        interstitialLoader.load();
    }

    public void setBannerVisible(boolean visible) {
        bannerAd.getAdView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * "DOWN" keeps the banner at the bottom of adContainer; any other value at the top.
     */
    public void setBannerPosition(String position) {
        AdView bannerView = bannerAd.getAdView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
        params.gravity = "DOWN".equals(position) ? Gravity.BOTTOM : Gravity.TOP;
        bannerView.setLayoutParams(params);
    }

    public void pause() {
        bannerAd.getAdView().pause();
    }

    /**
     * On the first resume after the user left with Home or Recents, the loaded on-resume overlay
     * shows.
     */
    public void resume() {
        bannerAd.getAdView().resume();
        if (userLeft) {
            userLeft = false;
            onResumeLoader.show(activity, "resume");
        }
    }
}
