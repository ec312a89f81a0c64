package com.allevia.monetisationframework.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * On each connectivity broadcast, publishes whether either the mobile or the Wi-Fi network is
 * connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("internet!!!","onReceive:");
        try{
            ConnectivityManager connectivityManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null for a type the device lacks. The resulting exception
            // lands in the catch, so that broadcast reports nothing.
            NetworkInfo.State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (mobile== NetworkInfo.State.CONNECTED|| connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()== NetworkInfo.State.CONNECTED){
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
