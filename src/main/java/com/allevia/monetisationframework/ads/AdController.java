/*
 * Loads one interstitial through ExitAdManager and a medium-rectangle banner, falls back to a
 * second banner when the first fails, and shows whichever is ready when the user asks to leave.
 * The constructor schedules the first loads after a delay, and loadAds repeats them. Load
 * callbacks set banner1Loaded, banner2Loaded and interstitialLoaded, which the show methods and
 * isAnyAdLoaded read. showExitDialog tries the interstitial, then the first banner dialog, then
 * the second. It uses pendingExit so that a later call made while
 * interstitialHelper.isDialogVisible() is true closes everything instead. showExitConfirm offers
 * the same exit, more-apps and cancel buttons without any ad.
 */
package com.allevia.monetisationframework.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.allevia.monetisationframework.R;
import com.allevia.support.HelperClass;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdController {
    /**
     * Static, so the latest banner view can be reached from any code; each loadBanner1 call
     * replaces it, and a built dialog keeps whichever instance was current when it was built.
     */
    public static AdView firstBannerAd;
    public static AdView secondBannerAd;
    ExitAdManager interstitialHelper;
    Dialog adDialog2;
    Dialog adDialog1;
    Dialog exitDialog;
    /**
     * Set by showExitDialog before it tries to show an ad. It is cleared by the close path in
     * showExitDialog and by the dismiss listeners of adDialog1 and exitDialog, so it marks an exit
     * round in progress.
     */
    private boolean pendingExit = false;
    int pendingIndex = -1;
    int interstitialMissCount = 0;
    public boolean adsEnabled = false;
    boolean[] loadedFlags;
    boolean closed = false;
    Activity activity;
    private boolean interstitialLoaded = false;
    private boolean banner1Loaded = false;
    private boolean banner2Loaded = false;

    /**
     * Must be constructed on a thread with a Looper, because new Handler() binds to the current
     * thread's looper; the delayed loads then run on that same thread.
     */
    public AdController(Activity activity) {
        this.activity = activity;
        loadedFlags = new boolean[4];

        // Initialize all flags to false
        for (int i = 0; i < loadedFlags.length; i++) {
            loadedFlags[i] = false;
        }

        // Registers a test device with the Facebook ads SDK settings before any ad request is
        // made.
        AdSettings.addTestDevice("00000000-0000-0000-0000-000000000000");

        // Nothing loads for 8300 ms. Until then interstitialHelper is null and every flag is
        // false, so a first showExitDialog call displays nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitial();
                loadBanner1();
            }
        }, 8300);

    }

    /**
     * A fresh AdView is built on each call, and the flag is cleared first. A show request made
     * during the load sees banner1Loaded false and skips this banner. The cached dialog that held
     * the old view is dropped, so the next show builds one around the view that loaded.
     */
    private void loadBanner1() {
        banner1Loaded = false;
        adDialog1 = null;
        firstBannerAd = new AdView(activity);
        firstBannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        firstBannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        firstBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("bannerLoaded123", "onAdLoaded: ");
                loadedFlags[1] = true;
                banner1Loaded = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // The second banner is requested only from here, so it exists only after a
                // first-banner failure. loadBanner1 leaves banner2Loaded untouched, so a second
                // banner loaded in an earlier round stays showable.
                banner1Loaded = false;
                // fall back to the second banner
                loadBanner2();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        firstBannerAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds a new secondBannerAd each time the first banner fails. A failure here is only logged,
     * and nothing in this class requests it again.
     */
    private void loadBanner2() {
        Log.e("newAds333", "loadAdmobBanner2: !!!!! 333");
        banner2Loaded = false;
        secondBannerAd = new AdView(activity);
        secondBannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        secondBannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        secondBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                banner2Loaded = true;

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                banner2Loaded = false;
                Log.e("newAds333", "onAdFailedToLoad2: !!!!! 333");
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        secondBannerAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Each call replaces the previous helper. Only onAdReady sets interstitialLoaded for
     * isAnyAdLoaded.
     */
    private void loadInterstitial() {
        interstitialHelper = new ExitAdManager(activity);
        interstitialHelper.setListener(new ExitAdManager.ExitAdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdReady() {
                interstitialLoaded = true;
            }
        });
        interstitialHelper.preloadAd();
    }

    /**
     * Dismissing adDialog1 fires its dismiss listener, which clears pendingExit.
     */
    public void dismissDialogs() {
        if (adDialog1 != null) {
            adDialog1.dismiss();
        }
        if (adDialog2 != null) {
            adDialog2.dismiss();
        }
    }

    /**
     * Dereferences interstitialHelper without a null check, so it relies on loadInterstitial
     * having run at least once.
     */
    public void closeInterstitial() {
        interstitialHelper.cancelAd();
    }

    /**
     * showExitDialog calls this when a repeat exit request arrives while the interstitial is
     * visible. Banner dialogs are dismissed first, then the interstitial is cancelled.
     */
    public void closeExitDialog() {
        Log.e("CloseTest123", "closeExitDialog: ");
        dismissDialogs();
        closeInterstitial();
    }

    /**
     * Reports only that some source is ready. The source actually shown follows showExitDialog's
     * fixed order: interstitial, first banner, second banner.
     */
    public boolean isAnyAdLoaded() {
        return interstitialLoaded || banner1Loaded || banner2Loaded;
    }

    /**
     * Does the same as the constructor's delayed step. It replaces the interstitial helper and the
     * first banner view with fresh ones, and the cached banner dialog is dropped as well.
     */
    public void loadAds() {
        loadInterstitial();
        loadBanner1();
    }

    /**
     * Returns false without building anything while the first banner has not loaded, so
     * showExitDialog moves on. The dialog is built once and reused on later calls until
     * loadBanner1 clears it.
     */
    public boolean showBanner1Dialog() {
        if (banner1Loaded) {
            if (adDialog1 == null) {
                adDialog1 = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                adDialog1.setContentView(R.layout.exit_dialog1);
                // The transparent background leaves only the layout's views covering the
                // activity.
                adDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                adDialog1.setCancelable(true);
                adDialog1.setCanceledOnTouchOutside(false);

                final LinearLayout container = adDialog1.findViewById(R.id.container);
                Window window = adDialog1.getWindow();
                window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);

                // The banner is detached from the container before finishing. System.exit then
                // ends the process, so nothing queued after this click runs.
                adDialog1.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adDialog1.dismiss();
                        container.removeAllViews();
                        activity.finish();
                        System.exit(0);
                    }
                });

                // If no app can handle the view intent, the exception is swallowed and the dialog
                // still closes.
                adDialog1.findViewById(R.id.moreApps).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                        } catch (ActivityNotFoundException e) {
                        }
                        adDialog1.dismiss();
                    }
                });

                adDialog1.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adDialog1.dismiss();
                    }
                });

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, 20);

                // An AdView can have only one parent, so addView throws IllegalStateException if
                // the banner is still attached elsewhere. The exception is printed, and the dialog
                // then shows without the ad.
                try {
                    container.removeAllViews();
                    container.addView(firstBannerAd, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every way out of the dialog passes through here, whether back, cancel, more-apps
                // or exit. Clearing pendingExit lets the next showExitDialog start a fresh round.
                adDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.e("dismissTest123", "onDismiss: ");
                        pendingExit = false;
                    }
                });
            }
            adDialog1.show();
            return true;
        }
        return false;
    }

    /**
     * This shares adDialog1 with showBanner1Dialog. Whichever method builds the dialog first fixes
     * which banner it holds, until loadBanner1 drops it; the other method then shows that same
     * cached dialog.
     */
    public boolean showBanner2Dialog() {
        // Same layout, buttons and dismiss handling as showBanner1Dialog, but gated on
        // banner2Loaded and placing secondBannerAd in the container.
        if (banner2Loaded) {
            if (adDialog1 == null) {
                adDialog1 = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                adDialog1.setContentView(R.layout.exit_dialog1);
                adDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                adDialog1.setCancelable(true);
                adDialog1.setCanceledOnTouchOutside(false);

                final LinearLayout container = adDialog1.findViewById(R.id.container);
                Window window = adDialog1.getWindow();
                window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);

                adDialog1.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adDialog1.dismiss();
                        container.removeAllViews();
                        activity.finish();
                        System.exit(0);
                    }
                });

                adDialog1.findViewById(R.id.moreApps).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                        } catch (ActivityNotFoundException e) {
                        }
                        adDialog1.dismiss();
                    }
                });

                adDialog1.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adDialog1.dismiss();
                    }
                });

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, 20);

                try {
                    container.removeAllViews();
                    container.addView(secondBannerAd, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.e("dismissTest123", "onDismiss: ");
                        pendingExit = false;
                    }
                });
            }
            adDialog1.show();
            return true;
        }
        return false;
    }

    /**
     * Worked case: on the first call pendingExit is false, so the close check is skipped,
     * pendingExit becomes true and the interstitial shows. A second call while its dialog is
     * visible takes the close path and resets pendingExit. If a banner dialog was shown instead,
     * its dismissal already reset pendingExit, so the next call starts over.
     */
    public void showExitDialog() {
        try {
            if (pendingExit && interstitialHelper.isDialogVisible()) {
                closeExitDialog();
                pendingExit = false;
                return;
            }
        } catch (NullPointerException e) {
            Log.e("CloseExitError", "showExitDialog:" + e);

        } catch (Exception e) {
            Log.e("CloseExitError", "showExitDialog2:" + e);
        }

        // Set before any attempt, so the next call sees an exit in progress. If no source shows,
        // it stays true.
        pendingExit = true;
        Log.e("CloseTest1234", "closeExitDialog: 3");

        // The first source that shows ends the call. When all three decline, nothing is displayed
        // and the method returns without notice.
        if (tryShowInterstitial())
            return;
        if (showBanner1Dialog())
            return;
        if (showBanner2Dialog())
            return;
    }

    /**
     * Each time the helper declines to show, or does not exist yet because the first load is still
     * pending, interstitialMissCount goes up and the caller moves on to the banners.
     */
    public boolean tryShowInterstitial() {
        Log.e("showExitAd", "NumberOfCalls : ");
        if (interstitialHelper == null || !interstitialHelper.onExitRequested(activity, "not used")) {
            interstitialMissCount++;
            return false;
        }
        return true;
    }

    /**
     * Shows the exit dialog without any ad. It is built on the first call and reused for the
     * controller's lifetime.
     */
    public void showExitConfirm() {
        if (exitDialog == null) {
            exitDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            exitDialog.setContentView(R.layout.exit_dialog);
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);

            Window window = exitDialog.getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);

            exitDialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    // Sets the shared HelperClass.isExiting flag before finishing; the banner
                    // dialogs' exit buttons do not set it.
                    HelperClass.isExiting = true;
                    activity.finish();
                    System.exit(0);
                }
            });

            exitDialog.findViewById(R.id.moreApps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                    } catch (ActivityNotFoundException e) {
                    }
                    exitDialog.dismiss();
                }
            });

            exitDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            // Clears pendingExit just as the banner dialogs do, so dismissing the confirmation
            // lets showExitDialog start over.
            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    pendingExit = false;
                }
            });

        }
        exitDialog.show();
    }


}
