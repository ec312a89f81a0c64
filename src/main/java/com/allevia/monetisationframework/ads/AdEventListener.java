package com.allevia.monetisationframework.ads;

/**
 * Hooks a host implements for ad visibility, exit requests and the rewarded ad's outcome.
 */
public interface AdEventListener {
    void showAds();
    void hideAds();
    void onExitRequested();
    void onRewardEarned();
    void onRewardedAdFailed();
}
