package com.allevia.monetisationframework.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the host for CLOSE_SYSTEM_DIALOGS. When the reason is the Home or the Recents key,
 * the user is leaving the app, and ConnectivityHolder shows its on-resume ad at the next resume.
 */
public class CloseSystemDialogsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            ConnectivityHolder.getInstance().userLeft = true;
        }
    }
}
