/*
 * Checks HelperClass's static helpers: duration text, percentage clamping, launch-count storage
 * and stopping sound with no player.
 */
package com.allevia.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperClassTest {

    @Test
    public void timesAndPercentagesAtTheirEdges() {
        // Negative durations give 0:00, and durations are cut to whole seconds, so 59,999 ms shows
        // as 0:59.
        assertEquals("0:00", HelperClass.formatDuration(0));
        assertEquals("0:00", HelperClass.formatDuration(-5000));
        assertEquals("0:59", HelperClass.formatDuration(59_999));
        assertEquals("1:01", HelperClass.formatDuration(61_000));
        assertEquals("10:00", HelperClass.formatDuration(600_000));

        // Results are clamped to 100, and a total of zero gives 0 rather than dividing by zero.
        assertEquals(0, HelperClass.computePercentage(0, 2000));
        assertEquals(50, HelperClass.computePercentage(1000, 2000));
        assertEquals(100, HelperClass.computePercentage(2000, 2000));
        assertEquals(100, HelperClass.computePercentage(2500, 2000));
        assertEquals(0, HelperClass.computePercentage(500, 0));
        // The reverse mapping: 50 percent of 2000 is 1000.
        assertEquals(1000, HelperClass.progressToPosition(50, 2000));
    }

    @Test
    public void launchCountAsksUntilARatingStores200() {
        // Needed before any call that reads or writes the default preferences.
        HelperClass.appContext = RuntimeEnvironment.getApplication();
        // Fresh preferences hold no count, so the count reads 0 and is below the limit.
        assertTrue(HelperClass.isLaunchCountBelowLimit());
        assertEquals(0, HelperClass.launchCount);

        HelperClass.saveLaunchCount(200);
        // Clearing the field shows that the next check reloads the count from preferences rather
        // than using the field.
        HelperClass.launchCount = 0;
        assertFalse(HelperClass.isLaunchCountBelowLimit());
        assertEquals(200, HelperClass.launchCount);
        // The count is stored under the same key that AdJobsTest writes.
        assertEquals(200, PreferenceManager.getDefaultSharedPreferences(HelperClass.appContext)
                .getInt("mAppLaunchedCounter", 0));
    }

    @Test
    public void stopSoundWithNoPlayerOnlyClearsPlaying() {
        // With no player, stopSound must only clear the playing flag and leave the player null.
        HelperClass.player = null;
        HelperClass.playing = true;
        HelperClass.stopSound();
        assertFalse(HelperClass.playing);
        assertNull(HelperClass.player);
    }
}
