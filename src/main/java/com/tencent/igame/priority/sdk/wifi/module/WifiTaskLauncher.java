package com.tencent.igame.priority.sdk.wifi.module;

import android.content.Context;
import android.os.AsyncTask;

import com.tencent.igame.priority.sdk.IGameConfigListener;
import com.tencent.igame.priority.sdk.wifi.module.config.GameConfigTask;

/**
 * Starts the entry config request; the answer goes to the listener on the main thread.
 */
public class WifiTaskLauncher {

    public static void startWifiTask(Context context, String uid, int userType, String token, String country,
                                     String province, String city, String code, int checkTime, IGameConfigListener listener) {
        new GameConfigTask(context, uid, userType, token, country, province, city, code, checkTime, listener)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
