/*
 * Drives the ad loaders, both app-open managers, the exit-ad manager and AdController through
 * their public calls, each on a Main started by AppHost. Listeners append to the shared events
 * list, and the tests check that list and the visibility of overlays taken from Main's layout. A
 * first show or exit request returns false and starts a load; idling the main looper for 100 ms
 * lets the posted ad arrive, after which the same call returns true. Exit buttons are run through
 * clickExit, which stops the process exit, and store buttons are checked through the next intent
 * Main started.
 */
package com.allevia.monetisationframework.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.allevia.best.free.ringtones.R;
import com.allevia.main.Main;
import com.allevia.support.HelperClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import testsupport.AppHost;

/** The framework's public flows (load, show, close) as a caller uses them, hosted by Main. */
@RunWith(RobolectricTestRunner.class)
public class AdFrameworkTest {

    /**
     * Filled by listener callbacks in call order. JUnit builds a new instance for each test
     * method, so the list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Prefix that a store button's view intent must carry. The tests use startsWith, so anything
     * appended after it still passes.
     */
    private static final String STORE = "https://play.google.com/store/apps/developer";

    /**
     * The 100 ms idle runs the work a click posts to the main looper before the caller asserts on
     * it.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppHost.idle(100);
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the next
     * start. If nothing was started, the null intent makes getAction throw. The result is the
     * action, a space, then the data string.
     */
    private static String startedUrl(Main main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    /** Runs an exit button, which ends the process: the test stops the exit at System.exit. */
    @SuppressWarnings("removal")
    private static void clickExit(View button) {
        // Kept so the finally block can put it back, leaving later tests with normal exit
        // behaviour.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so no other permission check is refused; only exits are
        // intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit(status) into an exception that carries the status and unwinds
                // out of performClick.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            button.performClick();
            // Reached only if the click returned without exiting. An AssertionError is not a
            // SecurityException, so the catch below lets it through.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            // The exit must use status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void nativeInterstitialLoader2LoadsShowsAndCloses() {
        Main main = AppHost.startMain().get();
        // The loader is only given a listener; none of its callbacks fire until show is called.
        NativeInterstitialLoader2 loader = new NativeInterstitialLoader2(main, "unit");
        loader.setListener(new NativeInterstitialLoader2.NativeInterstitialListener() {
            public void onInterstitialShown() { events.add("shown"); }
            public void onInterstitialClosed() { events.add("closed"); }
            public void onInterstitialLoaded() { events.add("loaded"); }
            public void onInterstitialFailed() { events.add("failed"); }
        });
        View overlay = main.findViewById(R.id.native_interstitial2);
        assertFalse(loader.show(main, "p")); // a miss starts the load
        AppHost.idle(100);
        // After the idle the ad has loaded, so the same call now shows it.
        assertTrue(loader.show(main, "p"));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        click(overlay, R.id.btn_close);
        assertEquals(View.GONE, overlay.getVisibility());
        // The list must be exactly these two entries in this order, so a shown callback or a
        // reload after closing would fail the test.
        assertEquals(List.of("loaded", "closed"), events);
    }

    /** Registered as a caller does; the user's return to Main reaches it as the current activity. */
    private void appOpenFlow(ActivityController<Main> controller,
            Application.ActivityLifecycleCallbacks manager, BooleanSupplier show) {
        // Registered after Main has already resumed, so the manager has not yet seen Main as the
        // current activity.
        controller.get().getApplication().registerActivityLifecycleCallbacks(manager);
        // This pause and resume is what gives the manager Main as the current activity.
        controller.pause().resume();
        assertFalse(show.getAsBoolean()); // nothing yet: starts a load
        AppHost.idle(100);
        assertTrue(show.getAsBoolean());
        AppHost.idle(100); // shown, dismissed, and the next one loads
        // The first entry comes from the load the miss started, the second from the reload after
        // the ad was dismissed; any load failure would add a failed entry.
        assertEquals(List.of("loaded", "loaded"), events);
    }

    /**
     * Shared by both app-open managers. It records only load results, so a show leaves no entry.
     */
    private final AppOpenAdListener appOpenListener = new AppOpenAdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailedToLoad() { events.add("failed"); }
    };

    @Test
    public void appOpenManagerResumeLoadsShowsAndReloadsAfterDismiss() {
        ActivityController<Main> controller = AppHost.startMain();
        AppOpenManagerResume manager = new AppOpenManagerResume(controller.get(), appOpenListener);
        appOpenFlow(controller, manager, manager::showAdIfAvailable);
        // The reload after dismissal leaves a fresh ad ready.
        assertTrue(manager.isAdAvailable());
    }

    @Test
    public void appOpenManagerResume2LoadsShowsAndReloadsAfterDismiss() {
        ActivityController<Main> controller = AppHost.startMain();
        AppOpenManagerResume2 manager = new AppOpenManagerResume2(controller.get(), appOpenListener);
        appOpenFlow(controller, manager, manager::showAdIfAvailable);
        assertTrue(manager.isAdAvailable());
    }

    @Test
    public void appOpenManagersStopObservingTheAppWhenTheirHostEnds() {
        ActivityController<Main> controller = AppHost.startMain();
        // The cast exposes the observer count. The process lifecycle exists because
        // AppHost.prepare sets up its provider.
        LifecycleRegistry app = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int before = app.getObserverCount();
        List<Application.ActivityLifecycleCallbacks> managers = List.of(
                new AppOpenManagerResume(controller.get(), appOpenListener),
                new AppOpenManagerResume2(controller.get(), appOpenListener));
        managers.forEach(controller.get().getApplication()::registerActivityLifecycleCallbacks);
        // Building and registering the two managers adds exactly one process-lifecycle observer
        // each.
        assertEquals(before + 2, app.getObserverCount());
        // Destroying the host activity must remove both observers again.
        controller.pause().stop().destroy();
        assertEquals(before, app.getObserverCount());
    }

    @Test
    public void exitAdManagerShowsLoadedExitAdAndItsButtons() {
        Main main = AppHost.startMain().get();
        ExitAdManager manager = new ExitAdManager(main);
        manager.setListener(new ExitAdManager.ExitAdListener() {
            public void onAdOpened() { events.add("opened"); }
            public void onAdReady() { events.add("ready"); }
        });
        View dialog = main.findViewById(R.id.native_interstitial_exit);
        assertFalse(manager.onExitRequested(main, "u")); // a miss starts the load
        AppHost.idle(100);
        // Loading reports ready only; opened has not fired yet.
        assertEquals(List.of("ready"), events);
        assertTrue(manager.onExitRequested(main, "u"));
        assertTrue(manager.isDialogVisible());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // Hides the dialog without leaving the app.
        manager.cancelAd();
        assertFalse(manager.isDialogVisible());
        assertEquals(View.GONE, dialog.getVisibility());

        // Each later request shows the ad that is still loaded, so its result is not checked.
        manager.onExitRequested(main, "u");
        // This button closes the dialog without opening anything.
        click(dialog, R.id.ad_exit_button_btn);
        assertEquals(View.GONE, dialog.getVisibility());
        manager.onExitRequested(main, "u");
        // The store button must hide the dialog and start a view intent for the store prefix.
        click(dialog, R.id.stroke_btn);
        assertEquals(View.GONE, dialog.getVisibility());
        assertTrue(startedUrl(main).startsWith(Intent.ACTION_VIEW + " " + STORE));
        manager.onExitRequested(main, "u");
        // The okay button must exit with status 0 and finish Main.
        clickExit(dialog.findViewById(R.id.okay_btn));
        assertTrue(main.isFinishing());
    }

    @Test
    public void adControllerExitDialogShowsAndSecondRequestClosesIt() {
        Main main = AppHost.startMain().get();
        AdController controller = new AdController(main);
        // This call must do nothing and must not block the later calls.
        controller.showExitDialog(); // before the first load: nothing to show yet
        controller.loadAds();
        AppHost.idle(100);
        assertTrue(controller.isAnyAdLoaded());
        View dialog = main.findViewById(R.id.native_interstitial_exit);
        controller.showExitDialog();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // A second request while the dialog is showing closes it.
        controller.showExitDialog();
        assertEquals(View.GONE, dialog.getVisibility());
        controller.showExitDialog();
        // Hides a dialog that was just shown.
        controller.closeExitDialog();
        assertEquals(View.GONE, dialog.getVisibility());
    }

    @Test
    public void adControllerExitConfirmButtons() {
        Main main = AppHost.startMain().get();
        AdController controller = new AdController(main);
        controller.showExitConfirm();
        // Robolectric keeps the most recently shown dialog, which is the confirm dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel only dismisses the dialog.
        click(dialog.getWindow().getDecorView(), R.id.cancel);
        assertFalse(dialog.isShowing());

        controller.showExitConfirm();
        assertTrue(dialog.isShowing()); // the same dialog, reused
        click(dialog.getWindow().getDecorView(), R.id.moreApps);
        assertFalse(dialog.isShowing());
        // More apps dismisses the dialog and starts a store view intent.
        assertTrue(startedUrl(main).startsWith(Intent.ACTION_VIEW + " " + STORE));

        controller.showExitConfirm();
        // Exit dismisses the dialog, sets HelperClass.isExiting and finishes Main before it exits
        // with status 0.
        clickExit(dialog.findViewById(R.id.exit));
        assertFalse(dialog.isShowing());
        assertTrue(HelperClass.isExiting);
        assertTrue(main.isFinishing());
    }
}
