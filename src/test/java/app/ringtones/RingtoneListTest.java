/*
 * Robolectric tests of the ringtone list that Main shows once its promo card is tapped, with two
 * tests that build the adapter straight from the catalogue with fixed native ads or banners. Each
 * test starts Main through AppHost, lays the list out, and reaches rows by adapter position: ad
 * rows sit at 2, 14 and 26, so row 4 holds file index 3 and shows number 4. HelperClass is static,
 * so the @Before method resets the player, the playing row and every favourite before each test.
 */
package app.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.best.free.ringtones.R;
import com.allevia.main.Main;
import com.allevia.support.HelperClass;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.BannerAd;

import testsupport.AppHost;

/** The ringtone list as Main shows it after the promo card is tapped. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneListTest {

    @Before
    public void clearProcessState() {
        // HelperClass is static and outlives one test; a new process starts with none of this.
        HelperClass.stopSound();
        HelperClass.playingPosition = -1;
        for (RingtoneFile file : HelperClass.itemList) {
            file.setFavorite(false);
        }
    }

    /**
     * Tapping adCard opens the list; the idle lets the fragment attach before the list is
     * measured.
     */
    private static RecyclerView openList(Main main) {
        main.findViewById(R.id.adCard).performClick();
        AppHost.idle(100);
        return laidOut(main.findViewById(R.id.recyclerViewRingtones));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        AppHost.idle(50);
        // The exact 20000-pixel height lets rows far down the list be laid out, so
        // findViewHolderForAdapterPosition returns their holders instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static RingtoneListAdapter.ItemViewHolder row(RecyclerView list, int position) {
        return (RingtoneListAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listShowsTheCatalogueNumberedWithAdsBetween() {
        RecyclerView list = openList(AppHost.startMain().get());

        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RingtoneListAdapter.ItemViewHolder holder = row(list, i);
            // Ad rows have no number view; skipping them must leave exactly the 45 catalogue
            // numbers, in order from 1.
            if (holder.numberText == null) {
                continue;
            }
            assertFalse(holder.titleText.getText().toString().isEmpty());
            numbers.add(holder.numberText.getText().toString());
        }
        assertEquals(45, numbers.size());
        for (int i = 0; i < 45; i++) {
            assertEquals(String.valueOf(i + 1), numbers.get(i));
        }
    }

    @Test
    public void tappingARowPlaysItsSoundAndTappingAgainStopsIt() {
        RecyclerView list = openList(AppHost.startMain().get());

        row(list, 4).rowButton.performClick();
        assertTrue(HelperClass.playing);
        assertTrue(HelperClass.player.isPlaying());
        // Row 4 comes after two files and the ad at row 2, so it plays file index 3.
        assertEquals(3, HelperClass.soundIndex);

        // Lays out again before the second tap, so the holder found for row 4 is the one bound
        // after the first tap.
        laidOut(list);
        row(list, 4).rowButton.performClick();
        assertFalse(HelperClass.playing);
        assertNull(HelperClass.player);
    }

    @Test
    public void overlayBarShowsPlayingTimes() {
        Main main = AppHost.startMain().get();
        RecyclerView list = openList(main);

        row(list, 0).rowButton.performClick();
        // Waiting 1050 ms leaves the position between 1000 and 1999 ms, which formatDuration shows
        // as "0:01"; the total of "0:02" needs a length of 2000 to 2999 ms.
        AppHost.idle(1050);

        assertEquals("0:01", ((TextView) main.findViewById(R.id.elapsedTime)).getText().toString());
        assertEquals("0:02", ((TextView) main.findViewById(R.id.totalTime)).getText().toString());
    }

    @Test
    public void favouriteSurvivesARestart() {
        ActivityController<Main> first = AppHost.startMain();
        RecyclerView list = openList(first.get());
        row(list, 5).favoriteButton.performClick();
        first.pause().stop().destroy();
        // Clearing favourites in memory means the restarted list can show the favourite only from
        // stored state.
        clearProcessState();

        RecyclerView restarted = openList(AppHost.startMain().get());
        RingtoneListAdapter.ItemViewHolder holder = row(restarted, 5);
        // Row 5 is file index 4, numbered 5, which is why itemList.get(4) must be the favourite.
        assertEquals("5", holder.numberText.getText().toString());
        assertEquals(R.drawable.ic_favorite_on,
                shadowOf(holder.favoriteButton.getDrawable()).getCreatedFromResId());
        assertTrue(HelperClass.itemList.get(4).isFavorite());
    }

    private static final List<NativeAd> ADS = Arrays.asList(new NativeAd("Ad A", "a", "Go"),
            new NativeAd("Ad B", "b", "Go"), new NativeAd("Ad C", "c", "Go"));

    private static RecyclerView listWithAds(Main main) {
        // Locks the special positions and gives the adapter the three ads directly, without
        // waiting for ConnectivityHolder to load any.
        ArrayList<Integer> locked = new ArrayList<>();
        for (int i : RingtoneConstants.specialPositions) {
            locked.add(i);
        }
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new RingtoneListAdapter(main, HelperClass.itemList, ADS, locked,
                main.getSharedPreferences("my_prefs", Context.MODE_PRIVATE)));
        return laidOut(list);
    }

    @Test
    public void threeNativeAdsTakeRows2And14And26() {
        RecyclerView list = listWithAds(AppHost.startMain().get());

        // The count is the 45 files plus 3 ad rows; row 3, just past the first ad, shows number 3.
        assertEquals(48, list.getAdapter().getItemCount());
        String[] headlines = {"Ad A", "Ad B", "Ad C"};
        int[] slots = {2, 14, 26};
        for (int i = 0; i < 3; i++) {
            RingtoneListAdapter.ItemViewHolder ad = row(list, slots[i]);
            assertNull(ad.numberText);
            assertEquals(headlines[i], ((TextView) ad.nativeAdView.getHeadlineView()).getText().toString());
        }
        assertNotNull(row(list, 3).numberText);
        assertEquals("3", row(list, 3).numberText.getText().toString());
    }

    @Test
    public void bannerModeShowsBannersAlthoughNativeAdsAreHeld() {
        Main main = AppHost.startMain().get();
        // With useNativeAds false, the adapter shows HelperClass.bannerAds even though ADS is
        // passed; row 2 must hold the first banner's AdView.
        HelperClass.useNativeAds = false;
        HelperClass.bannerAds = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            HelperClass.bannerAds.add(new BannerAd(main));
        }
        try {
            RecyclerView list = listWithAds(main);

            assertNull(row(list, 2).nativeAdView);
            assertSame(HelperClass.bannerAds.get(0).getAdView(), row(list, 2).bannerContainer.getChildAt(0));
            assertEquals("3", row(list, 3).numberText.getText().toString());
        } finally {
            // Restores the static defaults that init would leave, so later tests in the process
            // start from them.
            HelperClass.useNativeAds = true;
            HelperClass.bannerAds = new ArrayList<>();
        }
    }
}
