package com.allevia.monetisationframework.ads;

/**
 * Hooks a host implements for ad visibility, exit requests and load completion.
 */
public interface AdEventListener {
    void showAds();
    void hideAds();
    void onExitRequested();
    void onAdsLoaded();
    void onAdsFailed();
}
