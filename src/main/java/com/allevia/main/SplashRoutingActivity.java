package com.allevia.main;

import splash.StartupGate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashRoutingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The gate is installed before super.onCreate; keep this order.
        StartupGate gate = StartupGate.install(this);
        super.onCreate(savedInstanceState);

        // canProceed always returns true.
        gate.setCondition(() -> canProceed());
        openMainActivity();
        finish();
    }

    public void openMainActivity() {
        startActivity(new Intent(this, Main.class));
    }

    private static boolean canProceed() {
        return true;
    }
}
