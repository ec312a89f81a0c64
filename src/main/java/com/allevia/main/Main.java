package com.allevia.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.allevia.best.free.ringtones.R;
import com.allevia.monetisationframework.ads.AdController;
import com.allevia.monetisationframework.ads.AdEventListener;
import com.allevia.monetisationframework.ads.CloseSystemDialogsReceiver;
import com.allevia.monetisationframework.ads.ConnectivityHolder;
import com.allevia.monetisationframework.ads.ConnectivityReceiver;
import com.allevia.support.HelperClass;
import com.allevia.support.MoreOptionsAndInfo;
import com.allevia.support.MyWidgetProvider;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;


import app.unlock.SavedItemsFragment;
import app.unlock.UnlockFragment;
import app.ringtones.BottomSheetHost;
import app.ringtones.RingtoneConstants;

public class Main extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        NavigationView.OnNavigationItemSelectedListener, AdEventListener, BottomSheetHost {
    /**
     * Set in onCreate from the system audio service and held statically so code outside this
     * activity can reach it.
     */
    public static AudioManager audioManager;
    /**
     * Static handle to the activity, assigned in onCreate.
     */
    public static Main instance;
    /**
     * Request codes that route permission results: 25 leads to saveRingtone on grant, while 28
     * (storage for the contact path) and 29 (either contacts permission) lead back to pickContact
     * so it can run its next check.
     */
    public final int storagePermissionRequest = 25, contactStoragePermissionRequest = 28, contactsPermissionRequest = 29;
    private final boolean isAdShown = false;
    private final boolean isInterstitialShown = false;
    /**
     * Taken from HelperClass.isLaunchCountBelowLimit in onCreate; while true, onAdClosed and the
     * back button try the in-app review first, and requestReview clears it once the review flow
     * completes.
     */
    public boolean reviewRequested = false;
    public RelativeLayout overlayLayout;
    public Toolbar toolbar;
    /**
     * Set by showSheet to the sound name plus ".mp3"; the below-API-29 branch of saveRingtone uses
     * it as the MediaStore TITLE.
     */
    public String ringtoneFileName;
    public TextView elapsedText;
    public TextView durationText;
    /**
     * Guards showAds so its setup runs once per activity instance, whichever of the startup routes
     * gets there first.
     */
    AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * The three target flags are read by saveRingtone; each select method sets one of them true
     * and the other two false before the permission checks, so a grant that arrives later still
     * applies the sound to the target that was chosen.
     */
    boolean setAsRingtone = false;
    boolean setAsNotification = false;
    boolean setAsAlarm = false;
    int currentPageIndex = 0;
    /**
     * Created on the thread that constructs the activity, so progressUpdater and showAdsRunnable
     * run on the main thread and may touch views.
     */
    Handler handler = new Handler();
    int selectedPosition = 0;
    RelativeLayout splashLayout;
    UnlockFragment ringtoneFragment;
    Context appContext;
    SeekBar overlaySeekBar;
    TextView overlayElapsedText;
    TextView overlayDurationText;
    /**
     * Duration and position in milliseconds, refreshed by progressUpdater on every tick.
     */
    long totalDuration;
    long currentPosition;
    Runnable hideRunnable;
    Runnable pendingRunnable;
    Runnable showAdsRunnable;
    /**
     * MediaStore collection URI picked from the file path in the below-API-29 branches, used for
     * both the delete of an old row and the insert of the new one.
     */
    Uri ringtoneUri;
    Uri contactRingtoneUri;
    RelativeLayout ringtoneRow;
    RelativeLayout contactRow;
    RelativeLayout notificationRow;
    RelativeLayout alarmRow;
    RelativeLayout widgetRow;
    ImageButton closeButton;
    ImageButton playButton;
    TextView songNameText;
    /**
     * The fallback timer that calls showAds after 8 s; set to null whenever a consent route or
     * onDestroy cancels it, so later checks can tell it is gone.
     */
    CountDownTimer adTimer;
    /**
     * Id and display name of the contact picked in the API 29+ branch of onActivityResult; the
     * name is shown in the confirmation toast.
     */
    String contactId;
    String contactName;
    LinearLayout loadingProgressLayout;
    RelativeLayout adLoadingLayout;
    LinearLayout ringtonesTab;
    LinearLayout favoritesTab;
    AdController interstitialHelper;
    private ReviewManager reviewManager;
    /**
     * Stays null until requestReviewFlow succeeds; while it is null, requestReview falls back to
     * showInterstitial.
     */
    private ReviewInfo reviewInfo;
    private RelativeLayout exitLayout;
    private RelativeLayout ringtoneOptionsPanel;
    private Button exitButton;
    private Button cancelExitButton;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private SeekBar playbackSeekBar;
    private TextView titleText;
    private ImageView ringtoneTabIcon;
    private ImageView favoritesTabIcon;
    private RelativeLayout playerPanel;
    private boolean adPending = false;
    /**
     * Null until showAds runs. pauseAds and resumeAds check for null, but hideSheet, getNativeAds,
     * moveBannerDown, showBanner and stopAndHide use it directly and so expect showAds to have
     * run.
     */
    private ConnectivityHolder adManager;
    private CloseSystemDialogsReceiver closeDialogsReceiver;
    private BroadcastReceiver connectivityReceiver;
    private ImageView defaultRingtoneIcon;
    private ImageView contactRingtoneIcon;
    private ImageView notificationIcon;
    private ImageView alarmIcon;
    private ConsentInformation consentInformation;
    private String selectedTabTag;
    private CardView adCard;
    private ProgressBar progressBar;
    private FrameLayout adContainer;
    /**
     * Registered in setupClickListeners during onCreate, which is before the activity starts, as
     * registerForActivityResult requires; results arrive in onWidgetAdded.
     */
    private ActivityResultLauncher widgetResultLauncher;

    // Keeps the visible seek bar and time labels in step with the playing sound
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reads the live position of the shared player; the catch handles a player that is no
            // longer in a state where these calls are allowed.
            try {
                totalDuration = HelperClass.player.getDuration();
                currentPosition = HelperClass.player.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                totalDuration = -totalDuration;
                currentPosition = -currentPosition;
            }

            // A GONE player panel means the sound is previewed from the list, so the overlay bar
            // and labels are updated; otherwise the panel's own bar and labels are. Both bars are
            // given a max of 100 before updates start.
            if (playerPanel.getVisibility() == View.GONE) {
                overlayDurationText.setText(HelperClass.formatDuration(totalDuration));
                overlayElapsedText.setText(HelperClass.formatDuration(currentPosition));
                overlaySeekBar.setProgress(HelperClass.computePercentage(currentPosition, totalDuration));
            } else {
                durationText.setText(HelperClass.formatDuration(totalDuration));
                elapsedText.setText(HelperClass.formatDuration(currentPosition));
                playbackSeekBar.setProgress(HelperClass.computePercentage(currentPosition, totalDuration));
            }
            // Reposts itself every 100 ms until one of the removeCallbacks(progressUpdater) calls
            // stops it, as in resetPlayback, resetPlayer, onPlaybackComplete, the stop path of
            // onPlayClicked and onStartTrackingTouch.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Stops the panel preview first so the sound is not playing while it is written out, then goes
     * through the same permission gate as the notification and alarm choices.
     */
    private void selectRingtone(View view) {
        setAsRingtone = true;
        setAsNotification = false;
        setAsAlarm = false;
        resetPlayer();
        checkPermissionsAndSet();
    }

    /**
     * Builds the widget's view so tapping its image broadcasts ACTION_PLAY_SOUND to
     * MyWidgetProvider with the sound and widget ids. The widget id is the request code, so every
     * widget keeps its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras when the
     * same widget is updated again.
     */
    private void updateWidget(Context context, int appWidgetId, int soundResId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_layout);
        Intent intent = new Intent(context, MyWidgetProvider.class);
        intent.setAction("com.allevia.support.ACTION_PLAY_SOUND");
        intent.putExtra("com.allevia.support.EXTRA_SOUND_RES_ID", soundResId);
        intent.putExtra("appWidgetId", appWidgetId);
        views.setOnClickPendingIntent(R.id.widget_image_view, PendingIntent.getBroadcast(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Contact ringtones skip the target flags; the pick result in onActivityResult does the
     * writing.
     */
    private void requestContacts(View view) {
        resetPlayer();
        pickContact();
    }

    private void selectNotification(View view) {
        setAsRingtone = false;
        setAsNotification = true;
        setAsAlarm = false;
        resetPlayer();
        checkPermissionsAndSet();
    }

    private void selectAlarm(View view) {
        setAsRingtone = false;
        setAsNotification = false;
        setAsAlarm = true;
        resetPlayer();
        checkPermissionsAndSet();
    }

    /**
     * Asks the launcher to pin a widget for the sound currently selected in
     * HelperClass.soundIndex; the launcher then sends successCallback to MyWidgetProvider if the
     * user accepts.
     */
    private void pinWidget(View view) {
        resetPlayer();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName componentName = new ComponentName(this, MyWidgetProvider.class);

        // soundResIds, iconResIds and alternateIconResIds are indexed by the same soundIndex, so
        // the three arrays must stay the same length and in the same order.
        int soundResource = RingtoneConstants.soundResIds[HelperClass.soundIndex];
        Bundle extras = new Bundle();
        extras.putInt("com.allevia.support.EXTRA_SOUND_RES_ID", soundResource);

        Intent intent = new Intent(this, MyWidgetProvider.class);
        intent.setAction("com.allevia.support.ACTION_WIDGET_PINNED");
        intent.putExtra("com.allevia.support.EXTRA_SOUND_RES_ID", soundResource);
        intent.putExtra("com.allevia.support.EXTRA_SOUND_NAME", HelperClass.soundName);
        intent.putExtra("com.allevia.support.EXTRA_IMAGE_IDLE", RingtoneConstants.iconResIds[HelperClass.soundIndex]);
        intent.putExtra("com.allevia.support.EXTRA_IMAGE_PLAYING", RingtoneConstants.alternateIconResIds[HelperClass.soundIndex]);

        // The request code is the sound index. Pinning the same sound twice reuses one
        // PendingIntent slot and refreshes its extras, while different sounds get separate
        // callbacks. It is mutable so that the launcher can add the new widget's id.
        PendingIntent successCallback = PendingIntent.getBroadcast(this, HelperClass.soundIndex, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Launchers without pinning support get a toast and no callback is sent.
        if (appWidgetManager.isRequestPinAppWidgetSupported()) {
            appWidgetManager.requestPinAppWidget(componentName, extras, successCallback);
        } else {
            Toast.makeText(this, "Pinning widgets is not supported on this device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Result handler for widgetResultLauncher. An appWidgetId of 0 is treated as missing, since 0
     * is not a valid widget id. The sound is taken from HelperClass.soundIndex when the result
     * arrives, then stored in WidgetPrefs and pushed to the widget through updateWidget.
     */
    private void onWidgetAdded(ActivityResult result) {
        Log.d("EEEEEEEE", "Result received from widget add activity");
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            int appWidgetId = result.getData().getIntExtra("appWidgetId", 0);
            if (appWidgetId != 0) {
                int soundResId = RingtoneConstants.soundResIds[HelperClass.soundIndex];
                Log.d("EEEEEEEE", "Widget ID: " + appWidgetId + " Sound Resource ID: " + soundResId);
                saveWidgetSound(appWidgetId, soundResId);
                updateWidget(this, appWidgetId, soundResId);
                Toast.makeText(this, "Widget added!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Invalid AppWidget ID received", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Widget addition failed or canceled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handlers for the rationale and denial dialogs. Each request handler asks again with the
     * request code that decides what onRequestPermissionsResult runs next; each dismiss handler
     * just closes the dialog.
     */
    private void requestStoragePermission(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, contactStoragePermissionRequest);
    }

    private static void dismissStorageDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void requestWriteContacts(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, contactsPermissionRequest);
    }

    private static void dismissWriteContactsDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void requestReadContacts(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, contactsPermissionRequest);
    }

    private static void dismissReadContactsDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * WRITE_SETTINGS is granted in a system screen, not in a runtime dialog. The per-app screen is
     * tried first; if starting it throws, the general screen is opened without package data. No
     * result comes back, so the user has to tap the option again on return.
     */
    private void openWriteSettings(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + HelperClass.appPackageName));
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS"));
        }
    }

    private static void dismissSettingsDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Uses code 25, so a grant continues straight into saveRingtone with the target flags already
     * set.
     */
    private void requestStorageForRingtone(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
    }

    private static void dismissRingtoneStorageDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void toggleDrawer(View view) {
        // Closes the drawer when drawerLayout.isDrawerOpen(START) holds and opens it otherwise.
        // onBackPressed uses the same test.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Does nothing when the list tab is already showing, so tapping it again neither recreates the
     * fragment nor stops the sound. Otherwise it stops any preview, dims the other tab to 0.6
     * alpha, swaps the tints and replaces the fragment. HelperClass.currentFragmentTag is updated
     * because other code reads which tab is showing from there.
     */
    private void showRingtonesTab(ImageView selectedFiller, ImageView otherFiller, View view) {
        if (!Objects.equals(HelperClass.currentFragmentTag, "FragmentAppRingtones")) {
            HelperClass.stopSound();
            resetPlayback();
            favoritesTab.setAlpha(0.6F);
            ringtonesTab.setAlpha(1.0F);
            ringtoneTabIcon.setVisibility(View.VISIBLE);
            selectedFiller.setColorFilter(ContextCompat.getColor(this, R.color.accent_selected), PorterDuff.Mode.SRC_ATOP);
            otherFiller.setColorFilter(ContextCompat.getColor(this, R.color.tab_unselected), PorterDuff.Mode.SRC_ATOP);
            favoritesTabIcon.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new UnlockFragment(), "FragmentAppRingtones").commit();
            selectedTabTag = "FragmentAppRingtones";
            HelperClass.currentFragmentTag = "FragmentAppRingtones";
        }
    }

    /**
     * Mirror of showRingtonesTab for favorites; the caller passes the favorites filler first so
     * the tapped tab gets the selected tint.
     */
    private void showFavoritesTab(ImageView selectedFiller, ImageView otherFiller, View view) {
        if (!Objects.equals(HelperClass.currentFragmentTag, "FragmentUserFavorites")) {
            HelperClass.stopSound();
            resetPlayback();
            favoritesTab.setAlpha(1.0F);
            ringtonesTab.setAlpha(0.6F);
            selectedFiller.setColorFilter(ContextCompat.getColor(this, R.color.accent_selected), PorterDuff.Mode.SRC_ATOP);
            otherFiller.setColorFilter(ContextCompat.getColor(this, R.color.tab_unselected), PorterDuff.Mode.SRC_ATOP);
            ringtoneTabIcon.setVisibility(View.GONE);
            favoritesTabIcon.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SavedItemsFragment(), "FragmentUserFavorites").commit();
            selectedTabTag = "FragmentUserFavorites";
            HelperClass.currentFragmentTag = "FragmentUserFavorites";
        }
    }

    /**
     * The card appears 4 s after showAds. Tapping it removes the card and the overlay; the banner
     * is shown at the bottom only when ads are not removed and a network is available. The list
     * fragment is added here on a fresh start only, because after recreation the fragment manager
     * restores its own fragments and adding another would stack a copy.
     */
    private void onPromoCardClicked(Bundle savedInstanceState, View view) {
        adCard.setVisibility(View.GONE);
        if (!HelperClass.adsRemoved() && HelperClass.isNetworkAvailable(this)) {
            hideOverlay();
            showBanner();
            moveBannerDown();
            adLoadingLayout.setVisibility(View.GONE);
        } else {
            try {
                hideOverlay();
                adLoadingLayout.setVisibility(View.GONE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new UnlockFragment(), "FragmentAppRingtones").commit();
        }
    }

    private static void ignoreClick(View view) {
    }

    /**
     * finish() only schedules destruction, so clearing the shared flags right after it still takes
     * effect before onDestroy.
     */
    private void exitApp(View view) {
        finish();
        HelperClass.appOpen = false;
        HelperClass.appActive = false;
    }

    private void hideExitDialog(View view) {
        exitLayout.setVisibility(View.GONE);
    }

    /**
     * HelperClass.looping is what the next player picks up. The running player is changed only
     * while there is one and it is playing.
     */
    private void onLoopToggled(CompoundButton button, boolean isChecked) {
        if (!isChecked) {
            HelperClass.looping = Boolean.FALSE;
            showToast(getString(R.string.loop_off));
            try {
                // isPlaying is checked so a stopped player is left alone; the looping flag set
                // above is what the next player created in onPlayClicked picks up.
                if (HelperClass.player != null && HelperClass.player.isPlaying()) {
                    HelperClass.player.setLooping(false);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            HelperClass.looping = Boolean.TRUE;
            showToast(getString(R.string.loop_on));
            try {
                if (HelperClass.player != null && HelperClass.player.isPlaying()) {
                    HelperClass.player.setLooping(true);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a successful request stores the ReviewInfo; after a failure reviewInfo stays null and
     * requestReview uses an interstitial instead.
     */
    private void onReviewInfoReady(Task task) {
        if (task.isSuccessful()) {
            reviewInfo = (ReviewInfo) task.getResult();
        }
    }

    /**
     * The three settings handlers open this app's details screen so the user can grant a
     * permission that was denied, then close the dialog.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        dialog.dismiss();
    }

    private static void dismissAppSettingsDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openStorageSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        dialog.dismiss();
    }

    private static void dismissStorageSettingsDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openContactsSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        dialog.dismiss();
    }

    private static void dismissContactsSettingsDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, a flag that exists from
     * that level; older versions use the plain overload. unregisterSystemReceiver undoes this in
     * onDestroy.
     */
    private void registerSystemDialogReceiver() {
        closeDialogsReceiver = new CloseSystemDialogsReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeDialogsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeDialogsReceiver, filter);
        }
    }

    /**
     * The field is assigned inside the call, so if construction throws it stays null; any failure
     * is swallowed and unregisterConnectivityReceiver copes with a receiver that was never
     * registered.
     */
    private void registerConnectivityReceiver() {
        try {
            registerReceiver(connectivityReceiver = new ConnectivityReceiver(),
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Throwable ignored) {
        }
    }

    /**
     * The null checks matter because onResume and onPause can run before showAds has created the
     * ad manager.
     */
    private void pauseAds() {
        if (adManager != null) {
            adManager.pause();
        }
    }

    /**
     * The key is "widget_sound_" plus the widget id, so id 42 gives "widget_sound_42". Any reader
     * of WidgetPrefs must build the same key. MODE_PRIVATE keeps it to the app.
     */
    private void saveWidgetSound(int appWidgetId, int soundResId) {
        SharedPreferences.Editor editor = getSharedPreferences("WidgetPrefs", MODE_PRIVATE).edit();
        editor.putInt("widget_sound_" + appWidgetId, soundResId);
        editor.apply();
    }

    private void resumeAds() {
        if (adManager != null) {
            adManager.resume();
        }
    }

    /**
     * Only called from the promo card path, after showBanner, so the banner sits at the bottom.
     */
    private void moveBannerDown() {
        adManager.setBannerPosition("DOWN");
    }

    public void showAds() {
        // showAds can be reached from the timer, from both consent listeners and from the
        // consentInformation.canRequestAds() check. getAndSet makes sure only the first of these
        // initialises the ad manager, hides the splash and schedules the card. Later calls return
        // here, and so does a consent answer that arrives after the activity is destroyed.
        if (isDestroyed() || adsInitialized.getAndSet(true)) {
            return;
        }
        // The splash stays visible until one of the startup routes reaches this point.
        splashLayout.setVisibility(View.GONE);
        adManager = ConnectivityHolder.getInstance();
        // The activity is passed as the listener, so onAdClosed, onRewardEarned,
        // onRewardedAdFailed, hideAds and onExitRequested are called back here by the ad manager.
        adManager.init(this, this);
        interstitialHelper = new AdController(this);
        HelperClass.appActive = true;
        showAdsRunnable = () -> showAdCard();
        // The runnable is kept in a field so onDestroy can remove it if the activity goes away
        // within the 4000 ms.
        handler.postDelayed(showAdsRunnable, 4000L);
    }

    /**
     * INVISIBLE keeps the progress layout's space so the card does not shift the layout when it
     * appears.
     */
    private void showAdCard() {
        adCard.setVisibility(View.VISIBLE);
        loadingProgressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses the application context so the toast is not tied to this activity's window.
     */
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Completion listener for panel playback. MediaPlayer does not report completion while
     * looping, so this runs only when looping is off. It stops the updates, resets the bar and
     * icon, and releases the player; HelperClass.player still points at the released object
     * afterwards, which is why later calls on it sit inside catches.
     */
    private void onPlaybackComplete(MediaPlayer mp) {
        try {
            HelperClass.playing = Boolean.FALSE;
            handler.removeCallbacks(progressUpdater);
            playbackSeekBar.setProgress(0);
            elapsedText.setText("0:00");
            HelperClass.player.stop();
            HelperClass.player.reset();
            HelperClass.player.release();
            HelperClass.playing = Boolean.FALSE;
            playButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_play));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles on HelperClass.playing. Starting stops any earlier player first, so at most one
     * plays, and creates a fresh MediaPlayer from the raw resource, so every start plays from
     * 0:00. Any failure while starting is logged and playing stays unchanged.
     */
    private void onPlayClicked(View view) {
        if (HelperClass.playing) {
            playButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_play));
            handler.removeCallbacks(progressUpdater);
            playbackSeekBar.setProgress(0);
            elapsedText.setText("0:00");
            HelperClass.stopSound();
        } else {
            playButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_pause));
            try {
                HelperClass.stopSound();
                HelperClass.player = MediaPlayer.create(appContext, RingtoneConstants.soundResIds[HelperClass.soundIndex]);
                HelperClass.player.setLooping(HelperClass.looping);
                HelperClass.player.start();
                HelperClass.playing = Boolean.TRUE;
                playbackSeekBar.setProgress(0);
                // The bar runs from 0 to 100, the range progressUpdater fills and
                // onStopTrackingTouch converts back into a position.
                playbackSeekBar.setMax(100);
                startProgressUpdates();
                HelperClass.player.setOnCompletionListener(mp -> onPlaybackComplete(mp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing the panel also hides the banner and clears HelperClass.appActive through
     * stopAndHide.
     */
    private void onCloseClicked(View view) {
        playerPanel.setVisibility(View.GONE);
        resetPlayer();
        stopAndHide();
    }

    private static void ignoreTap(View view) {
    }

    /**
     * BottomSheetHost callback that shows the rewarded ad when the ad manager has one ready; the
     * reward comes back through onRewardEarned.
     */
    @Override
    public void hideSheet() {
        if (adManager.isRewardedReady()) {
            adManager.showRewarded();
        } else {
            Toast.makeText(this, getResources().getString(R.string.rewarded_not_ready), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the player panel for the sound in HelperClass.soundIndex. The four done icons are
     * hidden so marks from an earlier sound are not shown for this one.
     */
    @Override
    public void showSheet() {
        adPending = false;
        defaultRingtoneIcon.setVisibility(View.GONE);
        contactRingtoneIcon.setVisibility(View.GONE);
        notificationIcon.setVisibility(View.GONE);
        alarmIcon.setVisibility(View.GONE);

        try {
            HelperClass.stopSound();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HelperClass.stopSound();
        resetPlayback();
        playerPanel.setVisibility(View.VISIBLE);
        // A throwaway player is created only to read the duration for the label and is released at
        // once; the play button creates its own player later.
        MediaPlayer tempPlayer = MediaPlayer.create(appContext, RingtoneConstants.soundResIds[HelperClass.soundIndex]);
        long totalDuration = tempPlayer.getDuration();
        durationText.setText(HelperClass.formatDuration(totalDuration));
        try {
            if (tempPlayer.isPlaying()) {
                tempPlayer.stop();
                tempPlayer.reset();
            }
            tempPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before saveRingtone for the below-API-29 title to match the current sound.
        ringtoneFileName = HelperClass.soundName + ".mp3";
        songNameText.setText(HelperClass.soundName);
    }

    @Override
    public List getNativeAds() {
        return adManager.getNativeAds();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The counter value is stored after the try, so it is written even when no store app could
        // open the link.
        if (id == R.id.nav_rateApp) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.store_not_found), Toast.LENGTH_SHORT).show();
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putInt("mAppLaunchedCounter", 200);
            editor.apply();
        } else if (id == R.id.nav_shareApp) {
            // The share text is the share_text string followed by this app's store URL.
            this.shareText(getString(R.string.app_name), getString(R.string.share_text)
                    + "https://play.google.com/store/apps/details?id=" + this.getPackageName());
        } else if (id == R.id.nav_aboutApp) {
            Intent intent = new Intent(this, MoreOptionsAndInfo.class);
            startActivity(intent);
        } else if (id == R.id.nav_repApp) {
            // SENDTO with a mailto URI limits the chooser to mail apps; the address comes from
            // HelperClass.contactEmail.
            Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", HelperClass.contactEmail, null));
            intent.putExtra("android.intent.extra.SUBJECT", "nav_rep_app " + getString(R.string.app_name));
            intent.putExtra("android.intent.extra.TEXT", "");
            startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        } else if (id == R.id.nav_exitApp) {
            // Stops playback and clears the shared flags before finishing, in the same way as
            // exitApp.
            resetPlayback();
            HelperClass.stopSound();
            HelperClass.appOpen = false;
            HelperClass.appActive = false;
            this.finish();
        } else if (id == R.id.nav_bestFreeRingtones) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + "com.example.apps.one")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.store_not_found), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_business_ringtones) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + "com.example.apps.two")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.store_not_found), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_top_melodic_ringtones) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + "com.example.apps.three")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.store_not_found), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_top_ringtones) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + "com.example.apps.four")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.store_not_found), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_birds_sounds) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + "com.example.apps.five")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.store_not_found), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_cats_and_dogs_sounds) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + "com.example.apps.six")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.store_not_found), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_gun_and_weapons_sounds) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + "com.example.apps.seven")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.store_not_found), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_top_sfx_ringtones) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + "com.example.apps.eight")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.store_not_found), Toast.LENGTH_SHORT).show();
            }
        }

        // Unchecking keeps the drawer from showing a selected item next time; returning true marks
        // the click as handled.
        item.setChecked(false);
        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Called by the ad manager and also directly after each successful set in saveRingtone and
     * onActivityResult. When a review is pending it goes to requestReview, which shows an
     * interstitial if no ReviewInfo is ready.
     */
    public void onAdClosed() {
        if (reviewRequested) {
            requestReview();
        }

        HelperClass.ringtonePending = false;
    }

    /**
     * Fragments call this to remove the overlay layout that blocks taps and the back button.
     */
    public void hideOverlay() {
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            overlayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs three checks in order: storage below API 29, WRITE_CONTACTS, then READ_CONTACTS. Each
     * missing permission is requested and the method returns, and a grant returns here through
     * onRequestPermissionsResult, so the next check runs. For example, on API 28 with nothing
     * granted it takes three rounds before the picker opens. The rationale dialog appears when the
     * system reports an earlier denial.
     */
    public void pickContact() {
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.storage_permission_title)
                        .setMessage(R.string.storage_permission_rationale)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> requestStoragePermission(dialog, which))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> dismissStorageDialog(dialog, which))
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, contactStoragePermissionRequest);
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.contacts_permission_title)
                        .setMessage(R.string.contacts_permission_rationale)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> requestWriteContacts(dialog, which))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> dismissWriteContactsDialog(dialog, which))
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, contactsPermissionRequest);
            }
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.contacts_permission_title)
                        .setMessage(R.string.contacts_permission_rationale)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> requestReadContacts(dialog, which))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> dismissReadContactsDialog(dialog, which))
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, contactsPermissionRequest);
            }
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("vnd.android.cursor.dir/contact");
            // Request code 159 is the one onActivityResult handles; failing to start the picker is
            // only logged.
            startActivityForResult(intent, 159);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideAds() {
    }

    /**
     * WRITE_SETTINGS is checked first because RingtoneManager.setActualDefaultRingtoneUri needs
     * it. Storage is checked next, below API 29 only, under code 25, so a later grant resumes in
     * saveRingtone.
     */
    public void checkPermissionsAndSet() {
        if (!HelperClass.canWriteSettings(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.write_settings_title)
                    .setMessage(R.string.write_settings_message)
                    .setPositiveButton(getString(R.string.write_settings_positive), (dialog, which) -> openWriteSettings(dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> dismissSettingsDialog(dialog, which))
                    .show();
            return;
        }

        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.storage_permission_title)
                        .setMessage(R.string.storage_permission_rationale)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> requestStorageForRingtone(dialog, which))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> dismissRingtoneStorageDialog(dialog, which))
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
            }
            return;
        }

        saveRingtone();
    }

    /**
     * Sends plain text through a chooser; the caller builds the text with the store link.
     */
    protected void shareText(String subject, String text) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");

        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", text);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_chooser_title)));
    }

    @Override
    public void onExitRequested() {
    }

    /**
     * On completion, whether or not the review card was actually shown, the launch count goes up
     * by 200 and reviewRequested is cleared, so later back presses and ad closes go to the
     * interstitial. Without ReviewInfo the interstitial is used straight away.
     */
    public void requestReview() {
        ReviewInfo info = reviewInfo;
        if (info != null) {
            reviewManager.launchReviewFlow(this, info).addOnCompleteListener(task -> {
                HelperClass.saveLaunchCount(HelperClass.launchCount + 200);
                reviewRequested = false;
            });
        } else {
            showInterstitial();
        }
    }

    /**
     * Clears the overlay bar and title only; resetPlayer clears the panel, and fullReset does
     * both.
     */
    public void resetPlayback() {
        handler.removeCallbacks(progressUpdater);
        overlaySeekBar.setProgress(0);
        overlayDurationText.setText(getString(R.string.zero_time));
        overlayElapsedText.setText(getString(R.string.zero_time));
        titleText.setText("");
    }

    /**
     * The first tick comes 100 ms later. Callers stop the updater before restarting it, so only
     * one copy keeps reposting.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100L);
    }

    /**
     * Entry point for previews started from the list. The caller must already have created and
     * started HelperClass.player, since the duration is read from it.
     */
    public void startPlayback() {
        int totalDuration = HelperClass.player.getDuration();
        overlayDurationText.setText(HelperClass.formatDuration(totalDuration) + " / ");
        overlaySeekBar.setProgress(0);
        overlaySeekBar.setMax(100);
        startProgressUpdates();
        titleText.setText(HelperClass.soundName);
    }

    /**
     * Copies the selected raw sound into shared storage, registers it with MediaStore and applies
     * it to whichever target flag is set. Below API 29 it writes a real file and inserts a row by
     * path; from API 29 it works through MediaStore alone.
     */
    public void saveRingtone() {
        int resourceId = RingtoneConstants.soundResIds[HelperClass.soundIndex];
        String name = HelperClass.soundName;
        File folder;
        Uri uri = null;

        if (Build.VERSION.SDK_INT < 29) {
            // Below API 29 the file goes to Ringtones under external storage, named after the
            // sound, so choosing the same sound again overwrites the same file.
            folder = new File(Environment.getExternalStorageDirectory() + "/Ringtones/");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(folder, name + ".mp3");

            InputStream source = getResources().openRawResource(resourceId);

            // The old file and its MediaStore row, matched by DATA path, are removed first so the
            // insert below does not leave two rows for one path.
            if (file.exists()) {
                try {
                    file.delete();
                    ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                    getContentResolver()
                            .delete(ringtoneUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            // A failed copy closes both streams and ends here, so no entry is made for the
            // missing or partial file.
            try (source; OutputStream destination = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = source.read(buffer, 0, 1024)) != -1) {
                    destination.write(buffer, 0, len);
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                return;
            } catch (OutOfMemoryError e) {
                Toast.makeText(this, getString(R.string.out_of_memory), Toast.LENGTH_SHORT).show();
                return;
            }

            // All three IS_ flags are true, so the one row can serve as ringtone, notification or
            // alarm.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.IS_PODCAST, false);

            ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // The content URI returned by the insert is the one later handed to RingtoneManager.
            uri = getContentResolver()
                    .insert(ringtoneUri, values);
            HelperClass.appActive = true;
        } else {

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, HelperClass.soundName + ".mp3");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, HelperClass.soundName + ".mp3");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, " ");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.IS_PODCAST, false);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);

            // Looks for an earlier row with the same display name in Ringtones. RELATIVE_PATH is
            // stored with a trailing separator, so the argument adds File.separator for the match
            // to succeed.
            String[] projection = new String[]{MediaStore.MediaColumns._ID};
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            String[] selectionArgs = {Environment.DIRECTORY_RINGTONES + File.separator, HelperClass.soundName + ".mp3"};
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                        long id = cursor.getLong(columnIndex);
                        uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    }
                }
                cursor.close();
            }

            boolean exists = uri != null;

            // A matching row only has its metadata refreshed; its audio bytes are not written
            // again.
            if (exists) {
                getContentResolver().update(uri, values, null, null);
            } else {
                try {
                    // An IllegalArgumentException from the insert is caught below with a toast,
                    // leaving uri null.
                    uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                    } else {
                        // The insert only creates the entry; copy the sound into it, then update the entry
                        try (InputStream is = getResources().openRawResource(resourceId)) {
                            try {
                                try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                                    byte[] buffer = new byte[1024];
                                    int len;
                                    while ((len = is.read(buffer)) > 0) {
                                        if (os != null) {
                                            os.write(buffer, 0, len);
                                        }
                                    }
                                }
                            } finally {
                                getContentResolver().update(uri, values, null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    Toast.makeText(this, "Error occurred.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // setAsRingtone, setAsNotification and setAsAlarm are checked one after another. A success
        // shows a toast, reveals the matching done icon and calls onAdClosed for the review or
        // interstitial step. Any Throwable, including a refused settings write, ends in one
        // generic toast.
        try {
            if (setAsRingtone) {
                RingtoneManager.setActualDefaultRingtoneUri(Main.this,
                        RingtoneManager.TYPE_RINGTONE, uri);
                String message = HelperClass.soundName + " "
                        + getString(R.string.set_as_ringtone_done);
                Toast.makeText(Main.this, message, Toast.LENGTH_SHORT).show();
                defaultRingtoneIcon.setVisibility(View.VISIBLE);
                onAdClosed();
            }

            if (setAsNotification) {
                RingtoneManager.setActualDefaultRingtoneUri(Main.this,
                        RingtoneManager.TYPE_NOTIFICATION, uri);
                String message = HelperClass.soundName + " "
                        + getString(R.string.set_as_notification_done);
                Toast.makeText(Main.this, message, Toast.LENGTH_SHORT).show();
                notificationIcon.setVisibility(View.VISIBLE);
                onAdClosed();
            }

            if (setAsAlarm) {
                RingtoneManager.setActualDefaultRingtoneUri(Main.this,
                        RingtoneManager.TYPE_ALARM, uri);
                String message = HelperClass.soundName + " "
                        + getString(R.string.set_as_alarm_done);
                Toast.makeText(Main.this, message, Toast.LENGTH_SHORT).show();
                alarmIcon.setVisibility(View.VISIBLE);
                onAdClosed();
            }
        } catch (Throwable e) {
            Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the contact picker result (request code 159). It writes the current sound, registers
     * it with MediaStore as a ringtone only and stores its URI as the picked contact's
     * CUSTOM_RINGTONE. A cancelled pick returns without changes to MediaStore or the contact.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 159) {

            int resourceId = RingtoneConstants.soundResIds[HelperClass.soundIndex];
            String name = HelperClass.soundName;
            // Contact ringtones live under a folder named after the package, apart from the
            // Ringtones folder saveRingtone uses, so the pre-API-29 files of the two paths do not
            // overwrite each other.
            String contactRingtonePath = getPackageName()
                    + "/Ringtones/ContactRingtones";
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + contactRingtonePath);

            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(folder, name + ".mp3");

            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT < 29) {
                    InputStream source = getResources().openRawResource(resourceId);

                    if (file.exists()) {
                        try {
                            file.delete();
                            ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                            getContentResolver()
                                    .delete(ringtoneUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                    // The streams are closed before the entry is made, and also when the copy
                    // fails.
                    try (source; OutputStream destination = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = source.read(buffer, 0, 1024)) != -1) {
                            destination.write(buffer, 0, len);
                        }
                        source.close();
                        destination.close();

                        try {
                            String displayName;

                            // The picked contact's _ID builds the Contacts URI that is updated;
                            // DISPLAY_NAME is used only for the toast.
                            Uri contactUri = intent.getData();
                            String[] fields = {
                                    ContactsContract.Contacts._ID,
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.Contacts.HAS_PHONE_NUMBER
                            };
                            Cursor cursor = getContentResolver().query(Objects.requireNonNull(contactUri), fields, null, null, null);
                            Objects.requireNonNull(cursor).moveToFirst();
                            int index = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                            String pickedContactId = cursor.getString(index);
                            int nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                            displayName = cursor.getString(nameIndex);
                            Uri baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, pickedContactId);
                            cursor.close();

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.TITLE, HelperClass.soundName + ".mp3");
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                            values.put(MediaStore.Audio.Media.ARTIST, " ");
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            // Notification and alarm are false here, so the row is offered as a
                            // ringtone only.
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                            contactRingtoneUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                            Uri insertedUri = getContentResolver()
                                    .insert(contactRingtoneUri, values);

                            Objects.requireNonNull(insertedUri);
                            // CUSTOM_RINGTONE takes the inserted media URI as a string; it is
                            // added to the same values that are then written to the contact.
                            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, insertedUri.toString());
                            getContentResolver().update(baseUri, values, null, null);
                            Toast.makeText(this, HelperClass.soundName + " "
                                    + getString(R.string.set_for_contact_done) + displayName, Toast.LENGTH_LONG).show();

                            contactRingtoneIcon.setVisibility(View.VISIBLE);
                            HelperClass.appActive = true;
                            onAdClosed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(this, getString(R.string.out_of_memory), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // From API 29 no file path is used, and the contact and media lookups run
                    // through content URIs alone.
                    contactId = "";
                    contactName = "";

                    Uri contactUri = intent.getData();
                    String[] fields = {
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME
                    };

                    Cursor cursor = getContentResolver().query(Objects.requireNonNull(contactUri), fields, null, null, null);
                    Objects.requireNonNull(cursor).moveToFirst();
                    int index = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                    contactId = cursor.getString(index);
                    int columnIndex = cursor
                            .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                    contactName = cursor.getString(columnIndex);
                    cursor.close();

                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.TITLE, HelperClass.soundName + ".mp3");
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, HelperClass.soundName + ".mp3");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                    values.put(MediaStore.Audio.Media.ARTIST, " ");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);

                    Uri newUri = null;
                    // Uses the same name and folder lookup as saveRingtone, so a sound saved there
                    // earlier is found and updated here, and the update sets its notification and
                    // alarm flags to false.
                    String[] projection = new String[]{MediaStore.MediaColumns._ID};
                    String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
                    String[] selectionArgs = {Environment.DIRECTORY_RINGTONES + File.separator, HelperClass.soundName + ".mp3"};
                    Cursor mediaCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

                    if (mediaCursor != null) {
                        if (mediaCursor.getCount() > 0) {
                            if (mediaCursor.moveToFirst()) {
                                int idColumnIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                                long id = mediaCursor.getLong(idColumnIndex);
                                newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                            }
                        }
                        mediaCursor.close();
                    }
                    boolean exists = newUri != null;

                    if (exists) {
                        getContentResolver().update(newUri, values, null, null);
                    } else {
                        newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                        if (newUri == null) {
                            Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                        } else {
                            try (InputStream is = getResources().openRawResource(resourceId)) {
                                try {
                                    try (OutputStream os = getContentResolver().openOutputStream(newUri)) {
                                        byte[] buffer = new byte[1024];
                                        int len;
                                        while ((len = is.read(buffer)) > 0) {
                                            if (os != null) {
                                                os.write(buffer, 0, len);
                                            }
                                        }
                                    }
                                } finally {
                                    // As in saveRingtone, the metadata is written again after the
                                    // copy, even when the copy fails.
                                    getContentResolver().update(newUri, values, null, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    Objects.requireNonNull(newUri);
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
                    getContentResolver().update(uri, values, null, null);

                    Toast.makeText(this, HelperClass.soundName + " "
                            + getString(R.string.set_for_contact_done) + contactName, Toast.LENGTH_LONG).show();
                    HelperClass.appActive = true;
                    contactRingtoneIcon.setVisibility(View.VISIBLE);
                    onAdClosed();
                }
            }
        }
    }

    /**
     * Back is handled in this order: close an open drawer; ignore back while the overlay is up;
     * close the player panel; finish when the exit layout is showing; otherwise stop sound and go
     * to review or interstitial. The last case does not finish the activity by itself.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (overlayLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (playerPanel.getVisibility() == View.VISIBLE) {
                playerPanel.setVisibility(View.GONE);
                stopAndHide();
                resetPlayer();
            } else if (exitLayout.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                HelperClass.stopSound();
                resetPlayback();
                HelperClass.stopSound();
                if (reviewRequested) {
                    requestReview();
                } else {
                    showInterstitial();
                }
            }
        }
    }

    /**
     * Passes the change to the drawer toggle so its indicator stays correct after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById below.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        instance = Main.this;
        splashLayout = findViewById(R.id.splashLayout);
        splashLayout.setVisibility(View.VISIBLE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.main_drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // The app context is stored before the launch count calls, and reviewRequested is read
        // before the count goes up, so the check sees the count from before this launch.
        HelperClass.appContext = getApplicationContext();
        reviewRequested = HelperClass.isLaunchCountBelowLimit();
        HelperClass.saveLaunchCount(HelperClass.launchCount + 1);

        adContainer = findViewById(R.id.adContainer);

        // onDrawerSlide slides adContainer with the drawer: a 300 px drawer half open (slideOffset
        // 0.5) moves it 150 px. A scrim color of 0 leaves the content undimmed.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Slide the content along with the drawer
                float moveFactor = slideOffset * drawerView.getWidth();
                adContainer.setTranslationX(moveFactor);
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
                drawerLayout.setScrimColor(0);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(false); //To override the default toolbar drawer toggle icon
        // With the default indicator off, the toolbar button needs its own listener to open and
        // close the drawer.
        drawerToggle.setToolbarNavigationClickListener(v -> toggleDrawer(v));
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer_menu);

        // The list tab starts as the selected one, matching the tint and icon visibility set just
        // below.
        selectedTabTag = "FragmentAppRingtones";
        HelperClass.currentFragmentTag = "FragmentAppRingtones";

        favoritesTab = findViewById(R.id.tab_favorites);
        ringtonesTab = findViewById(R.id.tab_ringtones);
        favoritesTabIcon = findViewById(R.id.favoritesTabIcon);
        favoritesTabIcon.setVisibility(View.GONE);
        ringtoneTabIcon = findViewById(R.id.ringtonesTabIcon);
        ringtoneTabIcon.setVisibility(View.VISIBLE);
        ImageView ringtonesFiller = findViewById(R.id.ringtoneTabFiller);
        ImageView favoritesFiller = findViewById(R.id.favoritesTabFiller);
        ringtonesFiller.setColorFilter(ContextCompat.getColor(this, R.color.accent_selected),
                PorterDuff.Mode.SRC_ATOP);

        ringtonesTab.setOnClickListener(v -> showRingtonesTab(ringtonesFiller, favoritesFiller, v));
        favoritesTab.setOnClickListener(v -> showFavoritesTab(favoritesFiller, ringtonesFiller, v));

        progressBar = findViewById(R.id.pBar);

        adCard = findViewById(R.id.adCard);
        // The lambda captures this call's savedInstanceState, which onPromoCardClicked uses to
        // decide whether to add the list fragment.
        adCard.setOnClickListener(v -> onPromoCardClicked(savedInstanceState, v));
        adCard.setVisibility(View.GONE);

        ringtoneFragment = new UnlockFragment();
        appContext = getApplicationContext();

        playerPanel = findViewById(R.id.playerPanel);
        ringtoneRow = findViewById(R.id.row_set_ringtone);
        contactRow = findViewById(R.id.row_set_contact);
        notificationRow = findViewById(R.id.row_set_notification);
        alarmRow = findViewById(R.id.row_set_alarm);
        widgetRow = findViewById(R.id.row_add_widget);
        songNameText = findViewById(R.id.songNameText);
        playbackSeekBar = findViewById(R.id.seekBar);
        elapsedText = findViewById(R.id.elapsedText);
        durationText = findViewById(R.id.durationText);
        // Both seek bars share this activity as listener; onStopTrackingTouch tells them apart by
        // the panel's visibility.
        playbackSeekBar.setOnSeekBarChangeListener(this);
        playButton = findViewById(R.id.playButotn);
        overlayLayout = findViewById(R.id.overlayLayout);
        overlayLayout.setVisibility(View.GONE);
        // A click listener that does nothing still consumes taps, so views under the overlay do
        // not get them; setupClickListeners later puts an equivalent listener in its place.
        overlayLayout.setOnClickListener(v -> ignoreClick(v));
        overlaySeekBar = findViewById(R.id.progressBar);
        overlayElapsedText = findViewById(R.id.elapsedTime);
        overlayDurationText = findViewById(R.id.totalTime);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        overlaySeekBar.setOnSeekBarChangeListener(this);

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        titleText = findViewById(R.id.titleText);
        titleText.setText("");
        titleText.setSelected(true);
        defaultRingtoneIcon = findViewById(R.id.default_ringtone_icon);
        contactRingtoneIcon = findViewById(R.id.contact_icon);
        notificationIcon = findViewById(R.id.notification_icon);
        alarmIcon = findViewById(R.id.alarm_icon);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        exitLayout = findViewById(R.id.exitLayout);
        exitLayout.setVisibility(View.GONE);
        exitButton = findViewById(R.id.yesExit);
        exitButton.setOnClickListener(v -> exitApp(v));
        cancelExitButton = findViewById(R.id.noExit);
        cancelExitButton.setOnClickListener(v -> hideExitDialog(v));
        ringtoneOptionsPanel = findViewById(R.id.ringtoneOptiionsLayout);
        ringtoneOptionsPanel.setVisibility(View.VISIBLE);

        SwitchCompat loopSwitch = findViewById(R.id.loopswitcher);
        // The switch starts from HelperClass.looping, and its listener is attached afterwards, so
        // setting the start value shows no toast.
        loopSwitch.setChecked(HelperClass.looping);
        loopSwitch.setOnCheckedChangeListener((button, isChecked) -> onLoopToggled(button, isChecked));

        // Runs after the panel views are found, since it attaches listeners to them and registers
        // the widget result launcher.
        setupClickListeners();

        // Both loading layouts stay visible until showAdCard or the card tap hides them.
        adLoadingLayout = findViewById(R.id.ad_loading_layout);
        adLoadingLayout.setVisibility(View.VISIBLE);
        loadingProgressLayout = findViewById(R.id.loading_progress_layout);
        loadingProgressLayout.setVisibility(View.VISIBLE);

        // Both receivers are unregistered in onDestroy.
        registerSystemDialogReceiver();
        registerConnectivityReceiver();

        // This timer is a fallback so the splash never waits forever. If no consent callback
        // arrives within 8000 ms, showAds runs anyway. showAds then shows the promo card 4000 ms
        // later, so the worst case is about 12 s from launch to card. Every path that reaches
        // showAds early cancels and nulls this timer first.
        adTimer = new CountDownTimer(8000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                showAds();
            }
        };
        adTimer.start();
        // Default request parameters, with no debug geography or test device set.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The two listeners given to requestConsentInfoUpdate are the normal routes to
        // showAds. The first one does not call showAds itself. It cancels the timer and then waits
        // for the listener passed to loadAndShowConsentFormIfRequired, so in that route showAds
        // depends on that second listener.
        consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                if (adTimer != null) {
                    adTimer.cancel();
                    adTimer = null;
                }

                UserMessagingPlatform.loadAndShowConsentFormIfRequired(Main.this, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        showAds();
                    }
                });
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                if (adTimer != null) {
                    adTimer.cancel();
                    adTimer = null;
                }
                showAds();
            }
        });

        // When canRequestAds() already holds at this point, showAds runs at once instead of
        // waiting for the callbacks. showAds guards itself, so later callbacks that also reach it
        // do nothing.
        if (consentInformation.canRequestAds()) {
            if (adTimer != null) {
                adTimer.cancel();
                adTimer = null;
            }
            showAds();
        }
        // The review info is requested at startup so it is likely ready by the time requestReview
        // runs; onReviewInfoReady stores it.
        reviewManager = ReviewManagerFactory.create(getApplicationContext());
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> onReviewInfoReady(task));
    }

    /**
     * The toolbar menu comes from menu_main, and both drawer menus are added to the navigation
     * view here, in that order, instead of in the layout.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        navigationView.inflateMenu(R.menu.drawer_menu);

        navigationView.inflateMenu(R.menu.drawer_links_menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // The overlay reset removes progressUpdater before the activity goes away, so it stops
        // reposting.
        HelperClass.appActive = false;
        resetPlayback();
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(pendingRunnable);
        // Drops the fallback timer and the pending promo card runnable and unregisters both
        // receivers before the activity goes away.
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        handler.removeCallbacks(showAdsRunnable);
        unregisterSystemReceiver();
        unregisterConnectivityReceiver();

        super.onDestroy();
    }

    /**
     * The share action is handled first; next the drawer toggle gets a chance at the home button,
     * and anything left goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_shareapp) {

            this.shareText(getString(R.string.app_name),
                    getString(R.string.share_text)
                            + "https://play.google.com/store/apps/details?id="
                            + this.getPackageName());

            return true;
        }

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the foreground stops any preview, clears the overlay and marks the app inactive;
     * onResume sets appActive again but does not restart the sound.
     */
    @Override
    protected void onPause() {
        super.onPause();

        resetPlayback();
        HelperClass.appActive = false;

        try {
            HelperClass.stopSound();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pauseAds();
    }

    /**
     * Syncing after restore makes the toggle indicator match the drawer state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        drawerToggle.syncState();
    }

    /**
     * Progress is applied only when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Each request asks for a single permission, so grantResults[0] is the whole answer. Denials
     * show a dialog whose OK button, placed in the negative slot, opens app settings, while the
     * neutral button dismisses it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == storagePermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveRingtone();
            } else {
                new AlertDialog.Builder(Main.this)
                        .setTitle(R.string.storage_permission_title)
                        .setMessage(R.string.storage_permission_denied)
                        .setNegativeButton(android.R.string.ok, (dialog, which) -> openAppSettings(dialog, which))
                        .setNeutralButton(android.R.string.no, (dialog, which) -> dismissAppSettingsDialog(dialog, which))
                        .show();
            }
        } else if (requestCode == contactStoragePermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Returns to pickContact so the contact checks run next.
                pickContact();
            } else {
                new AlertDialog.Builder(Main.this)
                        .setTitle(R.string.storage_permission_title)
                        .setMessage(R.string.storage_permission_denied)
                        .setNegativeButton(android.R.string.ok, (dialog, which) -> openStorageSettings(dialog, which))
                        .setNeutralButton(android.R.string.no, (dialog, which) -> dismissStorageSettingsDialog(dialog, which))
                        .show();
            }
        } else if (requestCode == contactsPermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Code 29 is used for both contacts permissions; pickContact finds whichever one
                // is still missing.
                pickContact();
            } else {
                new AlertDialog.Builder(Main.this)
                        .setTitle(R.string.contacts_permission_title)
                        .setMessage(R.string.contacts_permission_denied)
                        .setNegativeButton(android.R.string.ok, (dialog, which) -> openContactsSettings(dialog, which))
                        .setNeutralButton(android.R.string.no, (dialog, which) -> dismissContactsSettingsDialog(dialog, which))
                        .show();
            }
        }
    }

    @Override
    public void onResume() {
        // Restores the active flag cleared in onPause and resumes ads once the ad manager exists.
        super.onResume();
        HelperClass.appActive = true;
        resumeAds();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater while the user drags, so it does not move the thumb under the finger.
        if (HelperClass.playing) {
            handler.removeCallbacks(progressUpdater);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Both branches convert the 0 to 100 progress into milliseconds through
        // HelperClass.progressToPosition, seek, and restart updates. Nothing happens when no sound
        // is playing, so the thumb stays where it was dropped.
        if (playerPanel.getVisibility() == View.GONE) {
            if (HelperClass.playing) {
                handler.removeCallbacks(progressUpdater);
                int duration = HelperClass.player.getDuration();
                int seekTo = HelperClass.progressToPosition(seekBar.getProgress(), duration);
                HelperClass.player.seekTo(seekTo);
                startProgressUpdates();
            }
        } else {
            if (HelperClass.playing) {
                handler.removeCallbacks(progressUpdater);
                int duration = HelperClass.player.getDuration();
                int seekTo = HelperClass.progressToPosition(seekBar.getProgress(), duration);
                HelperClass.player.seekTo(seekTo);
                startProgressUpdates();
            }
        }
    }

    @Override
    public void onRewardedAdFailed() {
    }

    /**
     * When no interstitial is ready, the ad manager is told through onNoInterstitial. Every
     * exception and error is swallowed, including the one raised when this runs before showAds has
     * created the ad manager.
     */
    public void showInterstitial() {
        try {
            if (adManager.isInterstitialReady()) {
                adManager.showInterstitial();
            } else {
                adManager.onNoInterstitial();
            }
        } catch (Exception | Error e) {
        }
    }

    /**
     * Needs the ad manager from showAds.
     */
    public void showBanner() {
        adManager.setBannerVisible(true);
    }

    @Override
    public void onRewardEarned() {
        // Called by the ad manager once the rewarded ad has earned its reward.
        UnlockFragment.getInstance().unlockItem();
    }

    /**
     * The close button is looked up here instead of in onCreate. The overlay listener set here
     * replaces the one from onCreate with the same do-nothing behavior.
     */
    public void setupClickListeners() {
        playButton.setOnClickListener(v -> onPlayClicked(v));
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        overlayLayout.setOnClickListener(v -> ignoreTap(v));
        ringtoneRow.setOnClickListener(v -> selectRingtone(v));
        contactRow.setOnClickListener(v -> requestContacts(v));
        notificationRow.setOnClickListener(v -> selectNotification(v));
        alarmRow.setOnClickListener(v -> selectAlarm(v));
        widgetRow.setOnClickListener(v -> pinWidget(v));
        widgetResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onWidgetAdded(result));
    }

    /**
     * Needs the ad manager from showAds for the banner; stopping the sound is wrapped because the
     * shared player may already be released.
     */
    public void stopAndHide() {
        adManager.setBannerVisible(false);
        resetPlayback();
        HelperClass.appActive = false;

        try {
            HelperClass.stopSound();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the panel bar, label and play icon and stops the sound, but leaves the overlay to
     * resetPlayback.
     */
    public void resetPlayer() {
        handler.removeCallbacks(progressUpdater);
        elapsedText.setText("0:00");
        playbackSeekBar.setProgress(0);
        HelperClass.stopSound();
        playButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_play));
    }

    /**
     * Clears both the overlay and the panel player state in one call.
     */
    public void fullReset() {
        resetPlayback();
        resetPlayer();
    }

    /**
     * The null check covers the case where registration never happened; an exception from
     * unregistering, such as for a receiver already removed, is ignored.
     */
    protected void unregisterSystemReceiver() {
        if (closeDialogsReceiver != null) {
            try {
                unregisterReceiver(closeDialogsReceiver);
            } catch (Exception | Error e) {
            }
        }
    }

    /**
     * There is no null check, so a receiver that was never registered makes unregisterReceiver
     * throw; that exception is logged and errors are ignored.
     */
    protected void unregisterConnectivityReceiver() {
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error ignored) {
        }
    }
}
