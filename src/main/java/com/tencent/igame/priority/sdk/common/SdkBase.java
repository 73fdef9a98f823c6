package com.tencent.igame.priority.sdk.common;

import android.content.Context;

import com.tencent.igame.priority.sdk.common.network.WifiUtils;

/**
 * A privilege handler (box or Wi-Fi). onMessage(String) starts a request, start() stops it, and the
 * result goes through onMessage(code, ...) to the ReportListener; progress text goes to the
 * StringCallback.
 */
public abstract class SdkBase {

    protected Context appContext;

    protected StringCallback callback;

    protected ReportListener listener;

    protected SdkConfig config;

    public SdkBase(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    public void setCallback(StringCallback callback) {
        this.callback = callback;
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    /**
     * The network changed: the cached SSID, BSSID and IP are read again on their next use.
     */
    public void init() {
        WifiUtils.clearCache();
    }

    public abstract void start();

    public abstract void onMessage(String data);

    public void onMessage(int code, String msg, String token, int expire, String url) {
        if (listener != null) {
            listener.onResult(code, msg, token, expire, url);
        }
    }
}
