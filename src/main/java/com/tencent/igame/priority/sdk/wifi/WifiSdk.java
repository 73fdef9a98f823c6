package com.tencent.igame.priority.sdk.wifi;

import android.content.Context;
import android.os.AsyncTask;

import com.tencent.igame.priority.sdk.common.SdkBase;
import com.tencent.igame.priority.sdk.common.g.device.DeviceIdentity;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.report.request.SuspectUnlockReportTask;
import com.tencent.igame.priority.sdk.wifi.module.WifiStateManager;

/**
 * The partner Wi-Fi path: on a Wi-Fi network the privilege server renews a token for this device
 * and Wi-Fi (WifiStateManager), which then stays alive by heartbeat. Off Wi-Fi the request ends
 * with 50.
 */
public class WifiSdk extends SdkBase {

    public WifiSdk(Context context) {
        super(context);
    }

    /**
     * Stops the token's heartbeat.
     */
    @Override
    public void start() {
        WifiStateManager.getInstance(appContext).stop();
    }

    @Override
    public void onMessage(String data) {
        if (!"WIFI".equals(WifiUtils.getNetworkType(appContext))) {
            onMessage(50, "", "", 0, "");
            return;
        }
        if (callback != null) {
            callback.onProgress("正在通过WIFI判断请求特权Token...");
        }
        DeviceIdentity.ensureInitialized(appContext);
        WifiStateManager.getInstance(appContext).start(this);
    }

    /**
     * Asks the server to unlock the suspected account of this device on this Wi-Fi (the unlock
     * operation of the report api); the answer is logged.
     */
    public void checkUnlock() {
        if (callback != null) {
            callback.onProgress("正在请求解锁异常账号...");
        }
        DeviceIdentity.ensureInitialized(appContext);
        new SuspectUnlockReportTask(appContext, "", DeviceIdentity.getDeviceId(), WifiUtils.getSsid(appContext),
                WifiUtils.getBssid(appContext), 0).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
