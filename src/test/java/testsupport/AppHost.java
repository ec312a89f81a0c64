package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.allevia.main.Main;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The device's part that Robolectric lacks, shared by the tests: sound lengths for the media
 * player and the process-lifecycle provider; and Main started as the launcher's route opens it.
 */
public final class AppHost {

    public static final int SOUND_MS = 2000;

    private AppHost() {
    }

    public static void prepare() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** Starts Main and lets its startup run until the promo card shows. */
    public static ActivityController<Main> startMain() {
        prepare();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        idle(5000);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
