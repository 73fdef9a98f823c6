/*
 * Stand-in for the GCloud core's network listener (com.elriren.gcloud.core.NetworkChangeHelper): it
 * listens for connectivity changes while registered and logs the new state.
 */
package com.elriren.gcloud.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkChangeHelper {
    public static final NetworkChangeHelper Instance = new NetworkChangeHelper();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("NetworkChangeHelper", "network state " + new NetworkStateChecker().CheckNetworkState(context));
        }
    };

    public void registerNetworkListener(Context context) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterNetworkListener(Context context) {
        context.unregisterReceiver(receiver);
    }
}
