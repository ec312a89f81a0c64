/*
 * Opens each screen of the running app through its own route and checks the words it shows, read
 * by walking the view tree with words(). The drawer, tabs, player panel and unlock dialog come
 * first; then each ad overlay is brought up the way the app brings it up, and the exit dialogs and
 * Main's own exit layout are opened. words and tapFirstRowButton are public static, so other tests
 * can read screens and tap rows the same way.
 */
package com.allevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.best.free.ringtones.R;
import com.allevia.monetisationframework.ads.NativeInterstitialLoader2;
import com.allevia.support.HelperClass;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppHost;

/** Each screen of the running app opens from its own route and shows its words. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The visible text of a view tree, joined by "|". */
    public static String words(View view) {
        // Visits the tree depth first, adding each visible TextView's text followed by "|", so the
        // order follows the layout.
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE cuts off its whole subtree: a visible "A" beside a hidden
        // layout holding "B" gives "A|".
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Subclasses of TextView such as buttons add their text too.
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Scrolls the list until a row shows the given button, and taps it. */
    public static void tapFirstRowButton(RecyclerView list, int buttonId) {
        // Scrolls to each position in turn so its holder is bound; a holder is null until its row
        // is laid out, and the first row whose button is visible is tapped.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppHost.idle(100);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            View button = holder == null ? null : holder.itemView.findViewById(buttonId);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                AppHost.idle(100);
                return;
            }
        }
        throw new AssertionError("no row shows button " + buttonId);
    }

    @Test
    public void mainDrawerTabsPanelAndUnlockDialogShowTheirWords() {
        Main main = AppHost.startMain().get();
        assertTrue(words(main.findViewById(R.id.main_drawer_layout)).contains("Open ringtones"));

        // The drawer opens from the toolbar's button (the frames it slides in are the device's
        // drawing) and holds both menus; the toolbar holds the share item.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, which includes the navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // Calling computeScroll for 60 frames of 16 ms, about 960 ms, lets the drawer's settle
        // finish so isDrawerOpen holds.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            AppHost.idle(16);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView navView = main.findViewById(R.id.nav_view);
        assertTrue(words(navView), words(navView).contains("About"));
        android.view.Menu nav = navView.getMenu();
        int[] navIds = {R.id.nav_rateApp, R.id.nav_shareApp, R.id.nav_aboutApp, R.id.nav_repApp, R.id.nav_exitApp,
                R.id.nav_bestFreeRingtones, R.id.nav_business_ringtones, R.id.nav_top_melodic_ringtones,
                R.id.nav_top_ringtones, R.id.nav_birds_sounds, R.id.nav_cats_and_dogs_sounds,
                R.id.nav_gun_and_weapons_sounds, R.id.nav_top_sfx_ringtones};
        // Every drawer item must carry a non-empty title.
        for (int id : navIds) {
            assertTrue(nav.findItem(id).getTitle().length() > 0);
        }
        assertTrue(toolbar.getMenu().findItem(R.id.action_shareapp).getTitle().length() > 0);
        // Back closes the drawer before the promo card is tapped.
        main.onBackPressed();

        // Ringtones tab from the promo card, then favourites and back.
        main.findViewById(R.id.adCard).performClick();
        AppHost.idle(500);
        // The list's first row is named after the first item in HelperClass.itemList.
        String firstName = HelperClass.itemList.get(0).getFileName();
        assertTrue(words(main.findViewById(R.id.fragment_container)).contains(firstName));
        main.findViewById(R.id.tab_favorites).performClick();
        AppHost.idle(500);
        assertEquals("No favourites yet", ((TextView) main.findViewById(R.id.tvFavPlaceholder)).getText().toString());
        main.findViewById(R.id.tab_ringtones).performClick();
        AppHost.idle(500);

        // A row's play button opens the player panel for that sound.
        RecyclerView list = main.findViewById(R.id.recyclerViewRingtones);
        // Opens the player panel through the first row that shows a play button.
        tapFirstRowButton(list, R.id.row_play_button);
        String panel = words(main.findViewById(R.id.playerPanel));
        assertTrue(panel, panel.contains(firstName) && panel.contains("Set as ringtone") && panel.contains("Add widget"));
        main.findViewById(R.id.closeButton).performClick();

        // A locked row's lock button opens the unlock dialog, with the list's native ad.
        tapFirstRowButton(list, R.id.row_lock_button);
        // The lock button shows a dialog, read as the latest dialog; its text names
        // HelperClass.soundName and holds the list's native ad.
        Dialog unlock = ShadowDialog.getLatestDialog();
        String dialog = words(unlock.getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("Watch ad to unlock " + HelperClass.soundName) && dialog.contains("Test ad"));
    }

    @Test
    public void adOverlaysShowAfterAdsLoad() {
        ActivityController<Main> controller = AppHost.startMain();
        Main main = controller.get();
        main.findViewById(R.id.adCard).performClick();
        AppHost.idle(500);

        // Rewarded: the unlock dialog's watch button.
        tapFirstRowButton(main.findViewById(R.id.recyclerViewRingtones), R.id.row_lock_button);
        // The dialog's watch button starts the rewarded flow, which shows the reward overlay.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatch).performClick();
        AppHost.idle(100);
        assertShown(main, R.id.native_interstitial_reward);

        // Interstitial: back on Main with nothing open.
        main.onBackPressed();
        AppHost.idle(100);
        assertShown(main, R.id.native_interstitial);

        // Second interstitial, through its own loader.
        NativeInterstitialLoader2 loader2 = new NativeInterstitialLoader2(main, "unit");
        loader2.setListener(new NativeInterstitialLoader2.NativeInterstitialListener() {
            public void onInterstitialShown() { }
            public void onInterstitialClosed() { }
            public void onInterstitialLoaded() { }
            public void onInterstitialFailed() { }
        });
        loader2.load();
        AppHost.idle(100);
        assertTrue(loader2.show(main, "exit"));
        AppHost.idle(100);
        assertShown(main, R.id.native_interstitial2);

        // On resume, after the user left with Home.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHost.idle(100);
        controller.pause().resume();
        AppHost.idle(100);
        assertShown(main, R.id.native_on_resume);

        // The exit ad, once the AdController's loads have run.
        AppHost.idle(9000);
        main.interstitialHelper.showExitDialog();
        AppHost.idle(100);
        assertShown(main, R.id.native_interstitial_exit);
    }

    private static void assertShown(Main main, int overlayId) {
        // An overlay counts as shown when it is VISIBLE and its words hold the native ad's "Test
        // ad" text.
        View overlay = main.findViewById(overlayId);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        String shown = words(overlay);
        assertTrue(shown, shown.contains("Test ad"));
    }

    @Test
    public void exitDialogsShowTheirWords() {
        Main main = AppHost.startMain().get();
        // The loads run first, so what follows depends only on the exit ad's age.
        AppHost.idle(9000);
        // The exit ad has expired (59 minutes), so the first banner's dialog shows instead.
        AppHost.idle(60 * 60 * 1000);
        main.interstitialHelper.showExitDialog();
        AppHost.idle(100);
        Dialog withBanner = ShadowDialog.getLatestDialog();
        // The banner dialog is told apart by its container view; its words appear in order, joined
        // by "|".
        assertNotNull(withBanner.findViewById(R.id.container));
        assertTrue(words(withBanner.getWindow().getDecorView()).contains("Do you want to exit?|More apps|Cancel|Exit"));
        withBanner.findViewById(R.id.cancel).performClick();

        // showExitConfirm shows a dialog with the same question and buttons.
        main.interstitialHelper.showExitConfirm();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(words(confirm.getWindow().getDecorView()).contains("Do you want to exit?|More apps|Cancel|Exit"));

        // Main's own exit layout carries its question and both answers.
        View exitLayout = main.findViewById(R.id.exitLayout);
        // The layout is made visible by hand, since words skips hidden views; the No button hides
        // it again.
        exitLayout.setVisibility(View.VISIBLE);
        assertTrue(words(exitLayout).contains("Do you want to exit?|Cancel|Exit"));
        main.findViewById(R.id.noExit).performClick();
        assertEquals(View.GONE, exitLayout.getVisibility());
    }
}
