/*
 * Checks that the drawer's About item starts MoreOptionsAndInfo and that this screen shows the app
 * name, version 1.0 and the contact email.
 */
package com.allevia.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.allevia.best.free.ringtones.R;
import com.allevia.main.Main;
import com.allevia.main.ScreensTest;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void drawerAboutItemOpensAboutWithNameVersionAndContact() {
        Main main = AppHost.startMain().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selects the menu item as a tap on the drawer would.
        nav.getMenu().performIdentifierAction(R.id.nav_aboutApp, 0);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreOptionsAndInfo.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the screen is built here from the same intent.
        MoreOptionsAndInfo about = Robolectric.buildActivity(MoreOptionsAndInfo.class, started).setup().get();
        String shown = ScreensTest.words(about.findViewById(android.R.id.content));
        // The gathered text is the failure message, so a miss prints what the screen showed.
        assertTrue(shown, shown.contains(about.getString(R.string.app_name)) && shown.contains("1.0")
                && shown.contains(HelperClass.contactEmail));
    }
}
