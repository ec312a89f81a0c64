/*
 * Checks that ElevationOverlay alters only the surface colour, and only when it is enabled and the
 * elevation is above zero.
 */
package ui.elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayTest {

    @Test
    public void onlyTheSurfaceColourTakesTheOverlayWhenEnabledAndRaised() {
        int surface = 0xFF121212;
        ElevationOverlay overlay = new ElevationOverlay(true, Color.WHITE, 0, surface, 1f);

        // A raised surface must change colour.
        assertNotEquals(surface, overlay.applyElevation(surface, 8f));
        assertEquals(surface, overlay.applyElevation(surface, 0f));
        // A colour other than the surface passes through unchanged even when raised.
        assertEquals(0xFF336699, overlay.applyElevation(0xFF336699, 8f));
        // A disabled overlay leaves even a raised surface unchanged.
        assertEquals(surface, new ElevationOverlay(false, Color.WHITE, 0, surface, 1f).applyElevation(surface, 8f));
    }
}
