/*
 * Drives the app's ad jobs through Main's UI: the rewarded unlock of a locked ringtone row, the
 * interstitial on back, and the ad shown on return from the Home key. openList taps the promo card
 * to open the ringtone list. lockOf scrolls a row into place so that its holder is bound, then
 * returns the row's lock view. The tests assert on overlay visibility, toast text and the lock's
 * visibility.
 */
package com.allevia.monetisationframework.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.best.free.ringtones.R;
import com.allevia.main.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppHost;

/** The app's ad jobs, driven through Main as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /**
     * The row's lock view id, used as a raw number.
     */
    private static final int LOCK_BUTTON = 2131296861;
    /** File 14 (locked) sits at row 16, after the ad rows 2 and 14. */
    private static final int LOCKED_ROW = 16;

    private static Main openList() {
        Main main = AppHost.startMain().get();
        main.findViewById(R.id.adCard).performClick();
        AppHost.idle(100);
        return main;
    }

    private static View lockOf(Main main, int row) {
        RecyclerView list = main.findViewById(R.id.recyclerViewRingtones);
        // The idle after scrolling lets layout bind the row. Without it
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(row);
        AppHost.idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull(holder);
        return holder.itemView.findViewById(LOCK_BUTTON);
    }

    private static void clickWatch(Main main) {
        lockOf(main, LOCKED_ROW).performClick();
        // Tapping the lock opens a dialog; its watch button asks for the rewarded ad.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatch).performClick();
        AppHost.idle(100);
    }

    @Test
    public void watchShowsRewardedAndItsCloseUnlocksTheRowForGood() {
        Main main = openList();
        assertEquals(View.VISIBLE, lockOf(main, LOCKED_ROW).getVisibility());
        clickWatch(main);
        View overlay = main.findViewById(R.id.native_interstitial_reward);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Closing the rewarded overlay is what grants the unlock.
        overlay.findViewById(R.id.close_button).performClick();
        AppHost.idle(100);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("Ringtone 15 has been unlocked!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lockOf(main, LOCKED_ROW).getVisibility());

        // A freshly opened Main still shows the row unlocked, so the unlock is kept beyond this
        // activity.
        assertEquals(View.GONE, lockOf(openList(), LOCKED_ROW).getVisibility());
    }

    @Test
    public void watchWithoutLoadedRewardedSaysNotReady() {
        Main main = openList();
        // Past that window the bound ad no longer counts as loaded, so watching has nothing to
        // show.
        AppHost.idle(60 * 60 * 1000); // a bound ad counts as loaded for 59 minutes
        clickWatch(main);
        assertEquals(View.GONE, main.findViewById(R.id.native_interstitial_reward).getVisibility());
        // The expected text is read from a string resource by its raw id and compared with the
        // latest toast.
        assertEquals(main.getString(0x7f120022), ShadowToast.getTextOfLatestToast());
        // With no ad shown, the row stays locked.
        assertEquals(View.VISIBLE, lockOf(main, LOCKED_ROW).getVisibility());
    }

    @Test
    public void backWithNothingOpenShowsInterstitial() {
        // HelperClassTest shows that a stored 200 makes isLaunchCountBelowLimit false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("mAppLaunchedCounter", 200).commit(); // no review due
        Main main = AppHost.startMain().get();
        View overlay = main.findViewById(R.id.native_interstitial);
        assertEquals(View.GONE, overlay.getVisibility());
        main.onBackPressed();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void homeThenReturnShowsOnResumeAdSkippableAfterCountdown() {
        ActivityController<Main> controller = AppHost.startMain();
        Main main = controller.get();
        // A close-system-dialogs broadcast with reason homekey is how the Home key is delivered;
        // the idle lets the receiver run before the activity is paused.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHost.idle(100);
        controller.pause().resume();
        View overlay = main.findViewById(R.id.native_on_resume);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        View skip = overlay.findViewById(R.id.action_skip);
        // At 2900 ms the tap is ignored; 100 ms later it closes the overlay, so the countdown ends
        // between those two marks.
        AppHost.idle(2900);
        skip.performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        AppHost.idle(100);
        skip.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
