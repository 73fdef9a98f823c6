/*
 * Gives a short label for the current network type and mobile operator and checks whether any
 * network is connected. Detection goes through ConnectivityManager for connectivity and Wi-Fi, and
 * through TelephonyManager for the mobile generation and the SIM operator. Wi-Fi takes priority:
 * an active, connected Wi-Fi network gives "WIFI" before the mobile network type is looked at.
 */
package com.tencent.bugsubmit.sgame.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络工具类
 */
class BSSGNetUtil {

    /**
     * 获取网络类型
     *
     * @return 当前网络状态
     */
    static String getNetworkType(Context context) {
        // Any exception on this path, including one from a null context reaching getSystemService,
        // is logged and the method returns "NotFound".
        try {
            if (isWifiConnected(context)) {
                return "WIFI";
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // -1 stays when there is no TelephonyManager. It matches no case, so, like any
                // unlisted type, the method returns "NotFound".
                int networkType = -1;
                if (telephonyManager != null) {
                    networkType = telephonyManager.getNetworkType();
                }
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                }
            }
        } catch (Exception e) {
            BSSGLog.e("getNetworkType 获取网络类型失败，原因：" + e.getMessage());
        }
        return "NotFound";
    }

    /**
     * 网络是否连接
     *
     * @return 网络是否连接
     */
    static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        // True only when an active network exists and is connected, whatever its transport.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * 当前网络状态是否是Wi-fi
     */
    private static boolean isWifiConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        // Requires all three conditions: an active network exists, it is connected, and its type
        // is Wi-Fi.
        return (networkInfo != null && networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI));
    }

    /**
     * 运营商
     */
    static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the MCC+MNC digit string of the SIM, or null here when there is
        // no TelephonyManager.
        String simOperator = telephonyManager != null ? telephonyManager.getSimOperator() : null;
        if (simOperator != null) {
            switch (simOperator) {
                case "46000":
                case "46002":
                case "46007":
                    return "CM";
                case "46001":
                    return "CU";
                case "46003":
                    return "CT";
            }
        }
        // Codes outside the listed groups, including an empty string, are returned unchanged
        // rather than mapped to a label.
        return simOperator;
    }

}
