package com.allevia.monetisationframework.ads;

/**
 * Load results of AppOpenManagerResume and AppOpenManagerResume2.
 */
public interface AppOpenAdListener {
    void onAdLoaded();
    void onAdFailedToLoad();
}
