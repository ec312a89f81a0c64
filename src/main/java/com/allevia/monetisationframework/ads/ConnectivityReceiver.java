/*
 * Handles each broadcast by checking whether the mobile or Wi-Fi network is connected, and posts
 * true or false to ConnectivityHolder.internetConnected. Any exception or error is swallowed, so a
 * failed check leaves the last posted value in place.
 */
package com.allevia.monetisationframework.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("internet!!!","onReceive:");
        try{
            ConnectivityManager connectivityManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null for a type the device lacks, which counts as not
            // connected.
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
            // Example: mobile disconnected and Wi-Fi connected gives true. Both networks null
            // gives false.
            if (mobileState== NetworkInfo.State.CONNECTED|| (wifiInfo != null && wifiInfo.getState()== NetworkInfo.State.CONNECTED)){
                Log.e("internet!!!","onReceive:  internet connected");

                ConnectivityHolder.internetConnected.setValue(new Boolean(true));
            }else {
                Log.e("internet!!!","onReceive: not internet connection");
                ConnectivityHolder.internetConnected.setValue(new Boolean(false));

            }

        }catch (Exception | Error e){

        }

    }

}
