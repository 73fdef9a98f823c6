/*
 * Stand-in for the SDK's connectivity receiver (com.elriren.tx.ConnectionChangeReceiver): it logs
 * each connectivity change it is registered for.
 */
package com.elriren.tx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ConnectionChangeReceiver", "onReceive " + intent.getAction());
    }
}
