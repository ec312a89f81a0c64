package ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * One banner of the ringtone list, shown in a banner row of the adapter. The AdView is created
 * at once and loaded on the first prepare(); a failed load is retried on the next one.
 */
public class BannerAd {

    /**
     * Google's published test unit for banners.
     */
    public static final String TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    private final AdView adView;
    private boolean loading;
    private boolean loaded;

    public BannerAd(Context context) {
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(TEST_AD_UNIT_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                loaded = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
            }
        });
    }

    public AdView getAdView() {
        return adView;
    }

    /**
     * Requests the ad unless it is loaded or loading. Returns whether it has loaded.
     */
    public boolean prepare() {
        if (!loaded && !loading) {
            loading = true;
            adView.loadAd(new AdRequest.Builder().build());
        }
        return loaded;
    }
}
