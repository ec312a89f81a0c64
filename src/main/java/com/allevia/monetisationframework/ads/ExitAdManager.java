/*
 * Shows a native exit ad from an AdMobNativeExitDialog view found in the stored activity's layout.
 * On the first load the view is looked up and wired to this manager's listener, once only.
 * onExitRequested shows the ad only when the dialog reports it loaded; otherwise it starts a load
 * and returns false.
 */
package com.allevia.monetisationframework.ads;

import android.app.Activity;

import com.allevia.monetisationframework.R;

public class ExitAdManager {
    public Activity activity;
    public boolean exitAdShown = false;
    public boolean adLoading = false;
    AdMobNativeExitDialog exitDialog;
    ExitAdListener listener;
    public ExitAdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * When an activity is set, a false result also starts a load, so a later exit attempt can find
     * the ad ready.
     */
    private boolean showExitAdIfReady()
    {
        if(exitDialog != null && exitDialog.isAdLoaded()) {
            exitDialog.show();
            return true;
        }
        loadExitAd();
        return false;
    }
    private void loadExitAd()
    {
        if(activity != null) {
            if(exitDialog == null) {
                exitDialog = activity.findViewById(R.id.native_interstitial_exit);

                exitDialog.setAdMobNativeFullScreenInterface(new AdMobNativeExitDialog.ExitDialogListener() {
                    @Override
                    public void onAdOpened() {
                        listener.onAdOpened();
                    }

                    @Override
                    public void onVisibilityChanged() {

                    }

                    @Override
                    public void onAdReady() {
                        adLoading = false;

                        listener.onAdReady();
                    }
                });
            }

            // Set on every load and cleared only by onAdReady.
            adLoading = true;

            exitDialog.load(activity,"YOUR_EXIT_AD_UNIT_ID");
        }
    }

    public boolean onExitRequested(Activity activity, String adUnitId) {
        if (showExitAdIfReady()) {
            exitAdShown = true;
            return true;
        }
        return false;
    }


    // Preloads the exit ad.
    public void preloadAd() {
        loadExitAd();
    }

    /**
     * Does nothing until a load has created the dialog.
     */
    public void cancelAd() {
        if (exitDialog != null) {
            exitAdShown = false;
            exitDialog.hide();
        }
    }

    public boolean isDialogVisible(){
        if (exitDialog != null) {
            return exitDialog.visible;
        }
        else{
            return false;
        }
    }
    public interface ExitAdListener {
        void onAdOpened();

        void onAdReady();
    }

    /**
     * Set this before any load; the dialog callbacks call it without a null check.
     */
    public void setListener(ExitAdListener adListener)
    {
        this.listener = adListener;
    }
}
