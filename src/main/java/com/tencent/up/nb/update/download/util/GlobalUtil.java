package com.tencent.up.nb.update.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The download module's context, task ids and network type.
 */
public class GlobalUtil {
    private static final GlobalUtil sInstance = new GlobalUtil();
    private static final AtomicInteger sUUID = new AtomicInteger();
    private Context mContext;

    public static GlobalUtil getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /** A new id on each call, unique in this process. */
    public static int getMemUUID() {
        return sUUID.incrementAndGet();
    }

    /**
     * "wifi", the access point's name for a mobile connection (such as "cmwap" or "cmnet", "net"
     * when it has none), or "" without a connection or a context.
     */
    @SuppressWarnings("deprecation")
    public static String getNetStatus() {
        Context context = sInstance.mContext;
        if (context == null) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            String apn = info.getExtraInfo();
            return apn == null || apn.isEmpty() ? "net" : apn.toLowerCase();
        } catch (SecurityException e) {
            return "";
        }
    }
}
