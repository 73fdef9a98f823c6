/*
 * Stand-in for the GCloud core's network-state reader (com.elriren.gcloud.core.NetworkStateChecker),
 * read from Android's connectivity and telephony services. The enum ordinals are what the native
 * side receives.
 */
package com.elriren.gcloud.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkStateChecker {
    public enum DetailNetworkState {
        NotReachable, ReachableViaWiFi, ReachableViaWWAN_2G, ReachableViaWWAN_3G, ReachableViaWWAN_4G,
        ReachableViaWWAN_5G, ReachableViaWWAN_UNKNOWN
    }

    public enum Carrier { None, ChinaMobile, ChinaUnicom, ChinaTelecom, Other }

    /** 0 not reachable, 1 Wi-Fi, 2 mobile. */
    public int CheckNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public int GetDetailNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return DetailNetworkState.NotReachable.ordinal();
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return DetailNetworkState.ReachableViaWiFi.ordinal();
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return DetailNetworkState.ReachableViaWWAN_2G.ordinal();
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return DetailNetworkState.ReachableViaWWAN_3G.ordinal();
            case TelephonyManager.NETWORK_TYPE_LTE:
                return DetailNetworkState.ReachableViaWWAN_4G.ordinal();
            case TelephonyManager.NETWORK_TYPE_NR:
                return DetailNetworkState.ReachableViaWWAN_5G.ordinal();
            default:
                return DetailNetworkState.ReachableViaWWAN_UNKNOWN.ordinal();
        }
    }

    public String GetCurrentCarrierCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperator();
    }

    public String GetCurrentAPN(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null || info.getExtraInfo() == null ? "" : info.getExtraInfo();
    }

    /** From the SIM's MCC and MNC. */
    public int GetCurrentCarrier(String code, String apn) {
        if (code == null || code.isEmpty()) return Carrier.None.ordinal();
        switch (code) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return Carrier.ChinaMobile.ordinal();
            case "46001": case "46006": case "46009":
                return Carrier.ChinaUnicom.ordinal();
            case "46003": case "46005": case "46011":
                return Carrier.ChinaTelecom.ordinal();
            default:
                return Carrier.Other.ordinal();
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
