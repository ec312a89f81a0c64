/*
 * Drives the sound widget and the open-app widget with Robolectric's widget manager playing the
 * launcher. tapWidgetRow plays the first ringtone and taps the panel's widget row, with pinning
 * allowed or refused. The tests then read the pinned ids, the sound saved in WidgetPrefs and the
 * drawable the widget shows.
 */
package com.allevia.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import app.ringtones.RingtoneConstants;

import com.allevia.best.free.ringtones.R;
import com.allevia.main.Main;
import com.allevia.main.ScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppHost;

/** The two home-screen widgets, with Robolectric's widget manager as the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Its pin support is set for each test, and it renders the widget views read below.
     */
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));

    /** Opens the player panel on the first ringtone and taps its widget row. */
    private Main tapWidgetRow(boolean launcherCanPin) {
        // Decides whether the pin request succeeds or the not-supported toast is shown.
        launcher.setRequestPinAppWidgetSupported(launcherCanPin);
        Main main = AppHost.startMain().get();
        main.findViewById(R.id.adCard).performClick();
        AppHost.idle(500);
        // Playing the first row opens the player panel that holds the widget row.
        ScreensTest.tapFirstRowButton(main.findViewById(R.id.recyclerViewRingtones), R.id.row_play_button);
        main.findViewById(R.id.row_add_widget).performClick();
        AppHost.idle(500);
        return main;
    }

    private int[] pinnedSoundWidgets() {
        // Only sound widgets are counted; the open-app widget has its own provider class.
        return AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, MyWidgetProvider.class));
    }

    private int shownImage(int widgetId) {
        ImageView image = launcher.getViewFor(widgetId).findViewById(R.id.widget_image_view);
        // Gives the drawable's resource id, which is compared with the constant icon tables.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetRowAsksLauncherToPinTheSoundWidget() {
        tapWidgetRow(true);
        assertEquals(1, pinnedSoundWidgets().length);
    }

    @Test
    public void launcherCallbackStoresAndDrawsTheWidget() {
        tapWidgetRow(true);
        int id = pinnedSoundWidgets()[0];
        // The index of the sound that was playing when the widget row was tapped.
        int index = HelperClass.soundIndex;
        assertEquals(RingtoneConstants.soundResIds[index],
                app.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).getInt("widget_sound_" + id, 0));
        assertEquals(RingtoneConstants.iconResIds[index], shownImage(id));
    }

    @Test
    public void widgetClickPlaysTheSoundUntilItEnds() {
        tapWidgetRow(true);
        int id = pinnedSoundWidgets()[0];
        int index = HelperClass.soundIndex;
        launcher.getViewFor(id).findViewById(R.id.widget_image_view).performClick();
        AppHost.idle(100);
        // While the sound plays, the widget shows the alternate icon.
        assertEquals(RingtoneConstants.alternateIconResIds[index], shownImage(id));
        // AppHost gives every sound SOUND_MS, so after this idle playback has ended and the normal
        // icon is back.
        AppHost.idle(AppHost.SOUND_MS);
        assertEquals(RingtoneConstants.iconResIds[index], shownImage(id));
    }

    @Test
    public void launcherThatCannotPinGetsTheToast() {
        tapWidgetRow(false);
        assertEquals("Pinning widgets is not supported on this device.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pinnedSoundWidgets().length);
    }

    @Test
    public void openAppWidgetClickOpensMain() {
        // Built straight from the widget class and its layout, with no pin request.
        int id = launcher.createWidget(Widget.class, R.layout.widget_main_layout);
        launcher.getViewFor(id).findViewById(R.id.widget_image_view).performClick();
        Intent started = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
    }
}
