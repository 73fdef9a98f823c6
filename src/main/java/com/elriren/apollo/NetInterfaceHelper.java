package com.elriren.apollo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.elriren.gcloud.core.NetworkStateChecker;

/**
 * Tells Apollo's native side of each change of the network while the app is in front: init starts
 * listening, pause stops and resume starts again.
 */
public class NetInterfaceHelper {
    private static Context sContext;
    private static BroadcastReceiver sReceiver;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        resume();
    }

    public static void pause() {
        if (sReceiver != null) {
            sContext.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    public static void resume() {
        if (sContext == null || sReceiver != null) {
            return;
        }
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Apollo.Instance.NetworkStateChangeNotify(new NetworkStateChecker().CheckNetworkState(context));
            }
        };
        sContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
