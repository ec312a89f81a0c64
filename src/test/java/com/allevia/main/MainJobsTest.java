/*
 * Drives Main through Robolectric from launch to result: splash routing, the delayed promo card,
 * tabs and favourites, the player panel, the set-as and contact-ringtone flows, the drawer, back
 * handling and the connectivity broadcast. Most tests build on openList, which starts Main and
 * taps the promo card, or on openPanel, which then taps the first row's play button. AppHost.idle
 * advances time, so each click is followed by an idle long enough for the posted work it starts.
 * The nested ContentProvider subclasses, registered under the "media" and "com.android.contacts"
 * authorities, answer the app's queries, inserts, updates and file opens and keep what it wrote,
 * so tests assert on their fields.
 */
package com.allevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.best.free.ringtones.R;
import com.allevia.monetisationframework.ads.ConnectivityHolder;
import com.allevia.support.HelperClass;
import com.allevia.support.MoreOptionsAndInfo;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.ringtones.RingtoneConstants;
import testsupport.AppHost;

/**
 * Main's jobs, each from its start to its result, with the device's parts that Robolectric lacks
 * played by the test: a media store, a contacts provider and its picker, the write-settings grant.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    @Test
    public void start_closedBeforeConsentAnswers_showsNoAdsAfterwards() throws Exception {
        AppHost.prepare();
        // A first launch: no consent answer yet.
        Field updated = ConsentInformation.class.getDeclaredField("updated");
        // getDeclaredField with setAccessible lets the reflective write reach the field whatever
        // its visibility; it must be set before the activity is built so Main starts with no
        // consent answer.
        updated.setAccessible(true);
        updated.set(UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()), false);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create().start().resume();
        // Main is torn down before any time passes, so whatever create scheduled for after consent
        // must find a destroyed activity and leave the views as they were.
        controller.pause().stop().destroy();
        // 13 s covers far more than the 4 s card delay checked in the next test, so any late ad or
        // card work has had its chance to run.
        AppHost.idle(13000);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.splashLayout).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.adCard).getVisibility());
    }

    @Test
    public void start_launcherOpensMainWhosePromoCardShowsTheListWithAdAndBanner() {
        AppHost.prepare();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent comes from the manifest, so this pins SplashRoutingActivity as the
        // entry point.
        assertEquals(SplashRoutingActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashRoutingActivity.class, launch).setup().get();
        // The splash only routes: it starts Main and finishes itself, which the next three lines
        // check.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // Main is built with the exact intent the splash sent, so anything the splash put on it
        // reaches Main.
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();

        // Consent may already hold from an earlier test, so showAds runs during setup or just
        // after it; the card follows it by 4 s either way.
        AppHost.idle(3900);
        // 3900 ms and then 200 ms more bracket the 4 s delay: the card is still gone at 3900 and
        // visible at 4100.
        assertEquals(View.GONE, main.findViewById(R.id.splashLayout).getVisibility());
        View card = main.findViewById(R.id.adCard);
        assertEquals(View.GONE, card.getVisibility());
        AppHost.idle(200);
        assertEquals(View.VISIBLE, card.getVisibility());

        // Tapping the card opens the list; the short idle lets the loading layout hide before the
        // rows are read.
        card.performClick();
        AppHost.idle(100);
        assertEquals(View.GONE, main.findViewById(R.id.ad_loading_layout).getVisibility());
        // Position 0 is the first sound and position 2 is a native ad row, so ads sit inside the
        // list among the sounds.
        assertEquals("Ringtone 1", text(row(main, 0), R.id.row_title));
        assertEquals("Test ad", text(row(main, 2), R.id.native_row_headline));
        assertTrue(banner(main).isShown());
    }

    @Test
    public void tabs_favouritesShowSavedOnesOrPlaceholder_unfavouriteMarks_ringtonesComeBack() {
        Main main = openList();
        main.findViewById(R.id.tab_favorites).performClick();
        AppHost.idle(100);
        // With nothing saved, the favourites tab shows the placeholder text instead of an empty
        // list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvFavPlaceholder).getVisibility());

        main.findViewById(R.id.tab_ringtones).performClick();
        AppHost.idle(100);
        // The heart on the first ringtones row saves that sound as a favourite.
        row(main, 0).findViewById(R.id.row_favorite_button).performClick();
        main.findViewById(R.id.tab_favorites).performClick();
        AppHost.idle(100);
        RecyclerView favourites = main.findViewById(R.id.rvFavourites);
        assertEquals(View.GONE, main.findViewById(R.id.tvFavPlaceholder).getVisibility());
        assertEquals(1, favourites.getAdapter().getItemCount());
        View saved = favourites.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ringtone 1", text(saved, R.id.row_title));

        // Unfavouriting from the favourites tab keeps the row at position 0 and only switches its
        // heart, which getCreatedFromResId checks by drawable resource.
        saved.findViewById(R.id.row_favorite_button).performClick();
        AppHost.idle(100);
        ImageButton heart = favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_favorite_button);
        assertEquals(R.drawable.ic_favorite_off, shadowOf(heart.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.tab_ringtones).performClick();
        AppHost.idle(100);
        // The unfavourited sound still heads the ringtones tab.
        assertEquals("Ringtone 1", text(row(main, 0), R.id.row_title));
    }

    @Test
    public void playerPanel_opensWithNameAndLength_playsSeeksLoopsPausesCloses() {
        Main main = openList();
        row(main, 0).findViewById(R.id.row_play_button).performClick();
        View panel = main.findViewById(R.id.playerPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Ringtone 1", text(panel, R.id.songNameText));
        // The panel shows the sound's length as m:ss; the first sound gives 0:02.
        assertEquals("0:02", text(panel, R.id.durationText));

        main.findViewById(R.id.playButotn).performClick();
        // Play state lives in HelperClass statics, which is where the test reads it.
        assertTrue(HelperClass.player.isPlaying());
        AppHost.idle(20);
        // Dragging to half the track of a 0:02 sound seeks to about 1 s, so after 150 ms the
        // elapsed text reads 0:01.
        drag(main.findViewById(R.id.seekBar), 0.5f);
        AppHost.idle(150);
        assertEquals("0:01", text(panel, R.id.elapsedText));

        // The loop switch toggles HelperClass.looping and says so in a toast; two presses leave it
        // off.
        main.findViewById(R.id.loopswitcher).performClick();
        assertEquals("Loop on", ShadowToast.getTextOfLatestToast());
        assertTrue(HelperClass.looping);
        main.findViewById(R.id.loopswitcher).performClick();
        assertEquals("Loop off", ShadowToast.getTextOfLatestToast());

        // A second press on the play button stops playback and releases the player, leaving
        // HelperClass.player null.
        main.findViewById(R.id.playButotn).performClick();
        assertFalse(HelperClass.playing);
        assertNull(HelperClass.player);
        main.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void setAs_withGrant_copiesIntoMediaStoreAndSetsEachDefault() {
        // Registers the media store under the "media" authority, so the app's copy lands in its
        // rows and files.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Main main = openPanel();
        // Grants the write-settings app-op, so the set-as rows act at once instead of asking.
        allowWriteSettings(main, true);

        // Each pair is the panel row to tap and the icon that marks the sound as that default;
        // said and setting hold the toast wording and settings key at the same index.
        int[][] rowAndIcon = {{R.id.row_set_ringtone, R.id.default_ringtone_icon},
                {R.id.row_set_notification, R.id.notification_icon}, {R.id.row_set_alarm, R.id.alarm_icon}};
        String[] said = {"ringtone", "notification sound", "alarm sound"};
        String[] setting = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        for (int i = 0; i < 3; i++) {
            main.findViewById(rowAndIcon[i][0]).performClick();
            assertEquals("Ringtone 1 is now your " + said[i], ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, main.findViewById(rowAndIcon[i][1]).getVisibility());
            // Every default gets id 1 because the media store's insert returns the row count after
            // adding, and only one row is ever added.
            assertEquals("content://media/external/audio/media/1",
                    Settings.System.getString(main.getContentResolver(), setting[i]));
        }
        // One row after three sets: the app finds its earlier entry by path and name through query
        // and reuses it rather than inserting again.
        assertEquals(1, media.rows.size());
        // The copied file must be as long as the raw resource, so the whole sound was written.
        assertEquals(soundLength(main), media.file(1).length());
    }

    @Test
    public void setAs_whenTheCopyFails_saysSoAndSetsNothing() {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A full store makes openFile throw, so the copy fails partway.
        media.full = true;
        Main main = openPanel();
        allowWriteSettings(main, true);
        main.findViewById(R.id.row_set_ringtone).performClick();
        // The failure ends with a generic toast; no setting is written and the default icon stays
        // hidden.
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));
        assertEquals(View.GONE, main.findViewById(R.id.default_ringtone_icon).getVisibility());
    }

    @Test
    public void setAs_withoutGrant_dialogSendsToTheGrant() {
        Main main = openPanel();
        // MODE_ERRORED denies the write-settings app-op, so tapping a set-as row must ask instead
        // of acting.
        allowWriteSettings(main, false);
        main.findViewById(R.id.row_set_ringtone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Modify system settings", shadowOf(dialog).getTitle().toString());
        // The dialog's positive button sends the user to the system's write-settings screen for
        // this package; the posted start needs the idle to run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        Intent grant = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", grant.getAction());
        assertEquals("package:com.allevia.best.free.ringtones", grant.getDataString());
        // Nothing is set while the grant is missing, so the icon stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.default_ringtone_icon).getVisibility());
    }

    @Test
    public void contactRingtone_permissionsThenPicker_setsTheContactsRingtone_cancelChangesNothing() {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Main main = openPanel();
        // The contact row asks for WRITE_CONTACTS and then READ_CONTACTS; each grant is answered
        // in that order before the picker is started.
        main.findViewById(R.id.row_set_contact).performClick();
        grantLastRequest(main, "android.permission.WRITE_CONTACTS");
        grantLastRequest(main, "android.permission.READ_CONTACTS");
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled pick writes nothing: no contact ringtone, no media row and no icon.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(contacts.ringtone);
        assertTrue(media.rows.isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.contact_icon).getVisibility());

        // The permissions are now held, so a second tap goes straight to the picker.
        main.findViewById(R.id.row_set_contact).performClick();
        pick = shadowOf(main).getNextStartedActivity();
        // Picking contact 7 makes the app copy the sound into the media store and write its media
        // URI, id 1, as that contact's custom ringtone.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("content://media/external/audio/media/1", contacts.ringtone);
        assertEquals(soundLength(main), media.file(1).length());
        // The contact's name in the toast comes from the contacts provider's display_name column.
        assertEquals("Ringtone 1 is now the ringtone for Ada", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.contact_icon).getVisibility());
    }

    @Test
    public void drawer_eachItemDoesItsJob() {
        Main main = openList();
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // The toolbar button toggles the drawer; frames draws and idles so its slide runs to the
        // end before the check.
        menuButton(main).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        menuButton(main).performClick();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // With activity checking on, a start that no installed activity resolves throws, so rating
        // finds no store and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawerItem(main, R.id.nav_rateApp);
        assertEquals("Google Play Store was not found on this device.", ShadowToast.getTextOfLatestToast());
        // The rate item sets mAppLaunchedCounter to 200 in default preferences even when the store
        // is missing.
        assertEquals(200, PreferenceManager.getDefaultSharedPreferences(main).getInt("mAppLaunchedCounter", 0));
        // With checking off, starts are only recorded, so started() reads each intent the drawer
        // sends.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        drawerItem(main, R.id.nav_rateApp);
        assertEquals("market://details?id=com.allevia.best.free.ringtones", started(main).getDataString());
        int[] links = {R.id.nav_bestFreeRingtones, R.id.nav_business_ringtones, R.id.nav_top_melodic_ringtones,
                R.id.nav_top_ringtones, R.id.nav_birds_sounds, R.id.nav_cats_and_dogs_sounds,
                R.id.nav_gun_and_weapons_sounds, R.id.nav_top_sfx_ringtones};
        String[] apps = {"one", "two", "three", "four", "five", "six", "seven", "eight"};
        // Each of the eight links opens a market details page; the i-th id maps to the i-th
        // package suffix.
        for (int i = 0; i < links.length; i++) {
            drawerItem(main, links[i]);
            assertEquals("market://details?id=com.example.apps." + apps[i], started(main).getDataString());
        }

        drawerItem(main, R.id.nav_shareApp);
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND whose text ends
        // with the app's store page.
        Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.allevia.best.free.ringtones"));
        // The toolbar's share item sends the same kind of chooser as the drawer's share item.
        main.findViewById(R.id.action_shareapp).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) started(main).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        drawerItem(main, R.id.nav_repApp);
        // Reporting also uses a chooser, wrapping an intent whose data is a mailto URI.
        Uri mail = ((Intent) started(main).getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("mailto", mail.getScheme());
        assertEquals("support@allevia.example", mail.getSchemeSpecificPart());
        drawerItem(main, R.id.nav_aboutApp);
        assertEquals(MoreOptionsAndInfo.class.getName(), started(main).getComponent().getClassName());
        // The exit item finishes Main.
        drawerItem(main, R.id.nav_exitApp);
        assertTrue(main.isFinishing());
    }

    @Test
    public void back_closesDrawerThenPanel_thenReviewOrInterstitial() {
        // Back works in layers: first the open drawer, then the player panel, then the ad shown
        // when nothing is open.
        Main main = openPanel();
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        menuButton(main).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(View.VISIBLE, main.findViewById(R.id.playerPanel).getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.playerPanel).getVisibility());
        // A review is due on a first launch, but with no Play Store the review library's request
        // fails, so no ReviewInfo is kept and the due review falls back to the interstitial.
        assertTrue(main.reviewRequested);
        // With drawer and panel both closed, back shows the native interstitial after up to a
        // second of loading.
        main.onBackPressed();
        AppHost.idle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.native_interstitial).getVisibility());
    }

    @Test
    public void connectivityBroadcast_publishesWhetherInternetIsConnected() {
        Main main = AppHost.startMain().get();
        // Mobile down and Wi-Fi up must publish TRUE, so either connected network counts.
        network(main, ConnectivityManager.TYPE_MOBILE, false);
        network(main, ConnectivityManager.TYPE_WIFI, true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(10);
        assertEquals(Boolean.TRUE, ConnectivityHolder.internetConnected.getValue());

        // With both down the published value turns FALSE.
        network(main, ConnectivityManager.TYPE_WIFI, false);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(10);
        assertEquals(Boolean.FALSE, ConnectivityHolder.internetConnected.getValue());

        // A device with no mobile radio, on Wi-Fi.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With no mobile NetworkInfo at all, the receiver still checks Wi-Fi and publishes TRUE.
        network(main, ConnectivityManager.TYPE_WIFI, true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(10);
        assertEquals(Boolean.TRUE, ConnectivityHolder.internetConnected.getValue());
    }

    // --- the app's own steps, as a user takes them ---

    private static Main openList() {
        // Starts Main through AppHost and taps the promo card, idling so the ringtones list is
        // shown and laid out.
        Main main = AppHost.startMain().get();
        main.findViewById(R.id.adCard).performClick();
        AppHost.idle(100);
        return main;
    }

    private static Main openPanel() {
        Main main = openList();
        // Tapping the first row's play button opens the player panel for that sound.
        row(main, 0).findViewById(R.id.row_play_button).performClick();
        return main;
    }

    /** The toolbar's navigation button, the drawer's button. */
    private static View menuButton(Main main) {
        // Returns the first ImageButton among the toolbar's children, the navigation button that
        // opens the drawer.
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; ; i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
    }

    private static View row(Main main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerViewRingtones);
        // findViewHolderForAdapterPosition only returns a holder for a row that is laid out, so
        // callers use positions visible on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static long soundLength(Main main) {
        // The length of the first sound's raw resource is the byte count a full copy into the
        // media store must reach.
        try (AssetFileDescriptor fd = main.getResources().openRawResourceFd(RingtoneConstants.soundResIds[0])) {
            return fd.getLength();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View banner(Main main) {
        // Returns the first AdView among adContainer's direct children, or fails the test if none
        // is there.
        ViewGroup container = main.findViewById(R.id.adContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdView) {
                return container.getChildAt(i);
            }
        }
        throw new AssertionError("no banner in adContainer");
    }

    private static void drawerItem(Main main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the menu item's action as a tap on it would, without
        // opening the drawer.
        nav.getMenu().performIdentifierAction(id, 0);
    }

    private static Intent started(Main main) {
        return shadowOf(main).getNextStartedActivity();
    }

    /** A finger drags the bar's thumb from its start to the given fraction of its track. */
    private static void drag(SeekBar bar, float fraction) {
        // x is the point at that fraction of the track between the paddings: width 200, paddings
        // 10 and 10, fraction 0.5 gives 10 + 0.5 * 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN lands at x 0, the track's start, then MOVE and UP at x, all with the same event
            // time t; the y is the bar's middle.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], i == 0 ? 0 : x, bar.getHeight() / 2f, 0));
        }
    }

    /** Draws frames for half a second, as the display does, so the drawer's slide runs. */
    private static void frames(Main main) {
        // Drawing into a 1x1 bitmap is enough to run the view tree's draw pass; 30 frames of 16 ms
        // make about 480 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            main.getWindow().getDecorView().draw(canvas);
            AppHost.idle(16);
        }
    }

    // --- the device's part ---

    private static void network(Context context, int type, boolean connected) {
        // NetworkInfo.State and DetailedState share the names CONNECTED and DISCONNECTED, so
        // valueOf on the name gives the matching detailed state.
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
    }

    private static void allowWriteSettings(Context context, boolean allowed) {
        // Sets the write-settings app-op for this app's uid and package to allowed or errored, the
        // grant the set-as rows check.
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Answers the permission request Main made last, as the system's dialog does on "Allow". */
    private static void grantLastRequest(Main main, String permission) {
        // Asserts the app asked for this permission first in its last request, grants it to the
        // app so later checks pass, then delivers the result as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The part of a content provider that the app does not call here. */
    public static class Provider extends ContentProvider {
        /**
         * Every method returns an empty answer: null for type, cursor and insert, 0 for update and
         * delete.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Cursor query(Uri uri, String[] projection, String where, String[] args, String sort) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
    }

    /** A media store of audio entries, found by folder and name; each keeps its bytes in a file. */
    public static class MediaStoreProvider extends Provider {
        /**
         * Entry i is the row with id i + 1; insert keeps its own copy of the values.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * When true, openFile throws, so a copy into the store fails.
         */
        boolean full;

        File file(long id) {
            // Each entry's bytes live in the cache dir under a name built from its id.
            return new File(getContext().getCacheDir(), "media-" + id);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String sort) {
            // Only the first two selection args are read: args[0] must equal relative_path plus
            // "/" and args[1] the display name; projection, where and sort are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            for (int i = 0; i < rows.size(); i++) {
                if (args[0].equals(rows.get(i).getAsString("relative_path") + "/")
                        && args[1].equals(rows.get(i).getAsString("_display_name"))) {
                    cursor.addRow(new Object[]{i + 1});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            // The new id is the row count after adding, so the first insert returns id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Merges the new values into row id - 1, the inverse of the id rule in insert.
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (full) {
                throw new FileNotFoundException("No space left on device");
            }
            // Opens that id's file in the requested mode, so what the app writes lands in
            // file(id).
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** One contact, Ada (id 7), whose custom ringtone the app may set. */
    public static class ContactsProvider extends Provider {
        /**
         * The last custom_ringtone value written, or null when none was.
         */
        String ringtone;

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String sort) {
            // Any query gets the same single row: id 7 with a phone number.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
            cursor.addRow(new Object[]{"7", "Ada", 1});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Only contact 7 may be updated; any other URI fails the test.
            assertEquals("content://com.android.contacts/contacts/7", uri.toString());
            ringtone = values.getAsString("custom_ringtone");
            return 1;
        }
    }
}
