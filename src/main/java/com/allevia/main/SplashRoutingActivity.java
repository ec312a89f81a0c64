/*
 * Shows the platform splash screen, then starts Main at once and finishes, so this activity only
 * routes to the main screen; the keep-on-screen condition comes from canProceed.
 */
package com.allevia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;

public class SplashRoutingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate; keep this order.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        splashScreen.setKeepOnScreenCondition(() -> canProceed());
        openMainActivity();
        // Finishing removes this activity from the back stack, so Back from Main does not return
        // here.
        finish();
    }

    public void openMainActivity() {
        startActivity(new Intent(this, Main.class));
    }

    private static boolean canProceed() {
        return true;
    }
}
