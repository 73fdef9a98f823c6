/*
 * Detects what kind of network the device is on and caches the result in the static fields netInfo
 * and isNetworkActive, then maps the cached APN value to coarse groups (Wi-Fi, 2G, 3G, 4G,
 * unknown) and to byte codes. Detection is lazy: readers call refreshNetwork only while netInfo
 * still holds UN_DETECT, and after that the snapshot stays until refreshNetwork runs again, which
 * NetStateChangeReceiver does on each connectivity broadcast. On the mobile path, the operator
 * code picks one of three per-operator tables, which turn the telephony network type and the
 * presence of a proxy host into an APN. Registered NetWorkObserver instances get the new group
 * code only when the network is active and the group has changed.
 */
package com.tencent.weishi.gamesdk.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Observable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.weishi.gamesdk.core.TAVSdkManager;
import com.tencent.weishi.gamesdk.core.log.Log;

/**
 * Description:网络工具类
 **/
public class NetworkUtil {
    /**
     * Codes returned by getGroupNetType and passed to observers. The 4G code is 5 and unknown is
     * 4, so the values are not ordered by generation.
     */
    public static final byte GROUP_NETTYPE_2g = 1;
    public static final byte GROUP_NETTYPE_3g = 2;
    public static final byte GROUP_NETTYPE_4g = 5;
    public static final byte GROUP_NETTYPE_WIFI = 3;
    public static final byte GROUP_NETTYPE_UNKNOWN = 4;

    // 移动
    public static final int OPERATOR_CHINA_MOBILE = 0;
    // 联通
    public static final int OPERATOR_CHINA_UNICOM = 1;
    // 电信
    public static final int OPERATOR_CHINA_TELECOM = 2;
    /**
     * Returned by getSimOperator for an empty or null code and for any code that matches none of
     * the fixed strings.
     */
    public static final int OPERATOR_UNKNOWN = -1;

    // 当前是否在网络是否可用
    public static boolean isNetworkActive = true;

    // 当前网络环境值
    public static NetInfo netInfo = new NetInfo();
    // 是否打开了热点功能
    public static boolean isHotSpotWifi = false;

    // 网络监听管理者
    private static NetWorkObservable netWorkObservable = new NetWorkObservable();

    /**
     * 检测网络
     *
     * @return true 可用;false 不可用
     */
    public static boolean isNetworkActive() {
        // Detection runs only before the first successful lookup. NO_NETWORK or any other detected
        // value is served from cache until refreshNetwork is called again.
        if (netInfo.apn == APN.UN_DETECT) {
            refreshNetwork();
        }
        return isNetworkActive;
    }

    /**
     * 获取当前网络状态，不做刷新操作
     *
     * @return
     */
    public static boolean getNetWorkActiveNow() {
        // Reads the flag without detecting. Before any refresh it still holds its initial value
        // true.
        return isNetworkActive;
    }

    /**
     * A non-empty system default proxy host is taken to mean a WAP-style connection. This flag
     * picks the WAP or NET variant of every mobile APN.
     */
    public static boolean isWap() {
        String host = Proxy.getDefaultHost();
        return !TextUtils.isEmpty(host);
    }

    /**
     * 获取网络分组类型 1-2G 2-3G 3-WIFI 4-未知 5-4G
     *
     * @return
     */
    public static int getGroupNetType() {
        // The order matters because each check reads the cached APN on its own. For example, with
        // NET3G cached, is4G fails and is3G returns true, so the result is 2.
        if (isWifi()) {
            return GROUP_NETTYPE_WIFI;
        } else if (is4G()) {
            return GROUP_NETTYPE_4g;
        } else if (is3G()) {
            return GROUP_NETTYPE_3g;
        } else if (is2G()) {
            return GROUP_NETTYPE_2g;
        }

        return GROUP_NETTYPE_UNKNOWN;
    }

    /**
     * 获取网络分组类型 2G 3G 4G WIFI
     */
    public static String getGroupNetTypeDesc() {
        if (isWifi()) {
            return "WIFI";
        } else if (is4G()) {
            return "4G";
        } else if (is3G()) {
            return "3G";
        } else if (is2G()) {
            return "2G";
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Calls getApn, so it may trigger the first detection.
     */
    public static boolean isWifi() {
        APN apn = getApn();
        if (apn == NetworkUtil.APN.WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for the GPRS/EDGE values assigned by the CM and UNI operator tables. UNKNOWN and
     * UNKNOW_WAP match none of the 2G, 3G or 4G checks, so they fall into the unknown group.
     */
    public static boolean is2G() {
        APN apn = getApn();
        if (apn == NetworkUtil.APN.CMNET || apn == NetworkUtil.APN.CMWAP || apn == NetworkUtil.APN.UNINET
                || apn == NetworkUtil.APN.UNIWAP)
            return true;
        else
            return false;
    }

    /**
     * 判定当前网络是否是3G
     *
     * @return 当前3G与否
     */
    public static boolean is3G() {
        // CTWAP and CTNET count as 3G here. The telecom table assigns them for every network type
        // except 13, so a telecom GPRS connection is also reported as 3G.
        APN apn = getApn();
        if (apn == NetworkUtil.APN.CTWAP || apn == NetworkUtil.APN.CTNET || apn == NetworkUtil.APN.WAP3G
                || apn == NetworkUtil.APN.NET3G)
            return true;
        else
            return false;
    }

    /**
     * 判定当前网络是否是4G
     *
     * @return 当前4G与否
     */
    public static boolean is4G() {
        // Only the two APNs produced by getNetworkTypeLte count as 4G.
        APN apn = getApn();
        if (apn == NetworkUtil.APN.WAP4G || apn == NetworkUtil.APN.NET4G) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 网络信息，可能为第一次检测
     *
     * @return
     */
    public static NetInfo getNetInfo() {
        // Returns the shared snapshot object itself. A later refreshNetwork replaces the field, so
        // a caller holding the old reference keeps the old values.
        if (netInfo.apn == APN.UN_DETECT) {
            refreshNetwork();
        }
        return netInfo;
    }

    /**
     * 获取当前网络类型
     *
     * @return 当前网络类型
     */
    public static APN getApn() {
        // Every group check goes through here, so the first of them performs the detection.
        return getNetInfo().apn;
    }

    /**
     * 手动更新一下网络
     */
    public static void refreshNetwork() {
        // Gets the context from the SDK manager. A null context yields a fresh NetInfo still at
        // UN_DETECT, so the next lazy read tries detection again.
        Context ctx = TAVSdkManager.getInstance().getContext();
        // Swaps in a new object instead of mutating the old one. Readers therefore see either the
        // old snapshot or the complete new one.
        netInfo = getNetInfo(ctx);
    }

    /**
     * Resolves the active connection into a new NetInfo. It sets isNetworkActive as a side effect,
     * to false for a missing or unavailable connection and to true otherwise.
     */
    private static NetInfo getNetInfo(Context context) {
        NetInfo info = new NetInfo();
        // Returns early without touching isNetworkActive, leaving apn at UN_DETECT.
        if (context == null)
            return info;
        NetworkInfo activeNetworkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
            // Covers both a missing ConnectivityManager and no active connection. Both give
            // NO_NETWORK.
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                isNetworkActive = false;
                info.apn = APN.NO_NETWORK;
                return info;
            }
        } catch (Throwable e) {
        }
        // Also reached when the lookup above threw. The exception is ignored, the flag becomes
        // true, and with no connection info the code takes the mobile branch.
        isNetworkActive = true;
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            info.apn = APN.WIFI;
            try {
                WifiManager manager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (manager != null) {
                    // The returned connection info is not stored. NetInfo keeps only apn = WIFI
                    // for Wi-Fi.
                    manager.getConnectionInfo();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // Any non-Wi-Fi connection type, including Ethernet or others, is classified through
            // the telephony tables.
            return getMobileNetInfo(context);
        }
        return info;
    }

    /**
     * 如果是移动网络，海外的都是UNKNOW网络 判定网络类型
     *
     * @param context
     * @return
     */
    public static NetInfo getMobileNetInfo(Context context) {
        // Fills networkOperator, networkType and isWap before dispatching, so every table receives
        // a NetInfo that already carries the raw telephony values.
        NetInfo info = new NetInfo();
        info.isWap = isWap();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        info.networkOperator = telephonyManager.getNetworkOperator();
        info.networkType = telephonyManager.getNetworkType();

        // Example: operator "46001" maps to OPERATOR_CHINA_UNICOM; with network type 8 and no
        // proxy the unicom table sets NET3G, so getGroupNetType gives 2 and the description is
        // "3G".
        switch (getSimOperator(info.networkOperator)) {
            case OPERATOR_CHINA_MOBILE:
                return getChinaMobileNetworkType(info.networkType, info.isWap, info);
            case OPERATOR_CHINA_UNICOM:
                return getChinaUincomNetworkType(info.networkType, info.isWap, info);
            case OPERATOR_CHINA_TELECOM:
                return getChinaTelecomNetworkType(info.networkType, info.isWap, info);
            case OPERATOR_UNKNOWN:
            default:
                return getDefaultNetworkType(info.isWap, info);
        }
    }

    /**
     * Only types 1 and 2 (CMWAP/CMNET) and 13 (4G) get a specific APN. Every other type, including
     * unlisted future values, becomes UNKNOWN or UNKNOW_WAP.
     */
    private static NetInfo getChinaMobileNetworkType(int networkType, boolean isWap, NetInfo info) {
        switch (networkType) {
            case 1: // NETWORK_TYPE_GPRS:
            case 2: // NETWORK_TYPE_EDGE:
                return getNetworkTypeGPRS(isWap, info);
            // Type 13 is routed to the 4G APNs in all three operator tables.
            case 13:
                return getNetworkTypeLte(isWap, info);
            case 3: // NETWORK_TYPE_UMTS:
            case 5: // NETWORK_TYPE_EVDO_0:
            case 6: // NETWORK_TYPE_EVDO_A:
            case 8: // NETWORK_TYPE_HSDPA:
            case 9: // NETWORK_TYPE_HSUPA:
            case 10: // NETWORK_TYPE_HSPA:
            case 12: // NETWORK_TYPE_EVDO_B:
            case 14: // NETWORK_TYPE_EHRPD:
            case 15: // NETWORK_TYPE_HSPAP:
            case 4: // NETWORK_TYPE_CDMA:
            case 7: // NETWORK_TYPE_1xRTT:
            case 11: // NETWORK_TYPE_IDEN:
            case 0: // not support for china mobile
            default:
                return getDefaultNetworkType(isWap, info);
        }
    }

    /**
     * Types 1 and 2 map to UNIWAP/UNINET, types 3, 8, 10 and 15 to WAP3G/NET3G, and 13 to 4G. The
     * rest fall back to the unknown APNs.
     */
    private static NetInfo getChinaUincomNetworkType(int networkType, boolean isWap, NetInfo info) {
        switch (networkType) {
            case 1: // NETWORK_TYPE_GPRS:
            case 2: // NETWORK_TYPE_EDGE:
                if (isWap) {
                    info.apn = APN.UNIWAP;
                } else {
                    info.apn = APN.UNINET;
                }
                return info;
            case 13:
                return getNetworkTypeLte(isWap, info);
            case 3: // NETWORK_TYPE_UMTS:
            case 8: // NETWORK_TYPE_HSDPA:
            case 10: // NETWORK_TYPE_HSPA:
            case 15: // NETWORK_TYPE_HSPAP:
                if (isWap) {
                    info.apn = APN.WAP3G;
                } else {
                    info.apn = APN.NET3G;
                }
                return info;
            case 4: // NETWORK_TYPE_CDMA:
            case 5: // NETWORK_TYPE_EVDO_0:
            case 6: // NETWORK_TYPE_EVDO_A:
            case 7: // NETWORK_TYPE_1xRTT:
            case 9: // NETWORK_TYPE_HSUPA:
            case 12: // NETWORK_TYPE_EVDO_B:
            case 14: // NETWORK_TYPE_EHRPD:
            case 11: // NETWORK_TYPE_IDEN:
            case 0: // not support for china unincom
            default:
                return getDefaultNetworkType(isWap, info);
        }
    }

    /**
     * Every type except 13 shares the CTWAP/CTNET result, so this table never yields an unknown
     * APN.
     */
    private static NetInfo getChinaTelecomNetworkType(int networkType, boolean isWap, NetInfo info) {
        switch (networkType) {
            case 13:
                return getNetworkTypeLte(isWap, info);
            case 1: // NETWORK_TYPE_GPRS:
            case 2: // NETWORK_TYPE_EDGE:
            case 3: // NETWORK_TYPE_UMTS:
            case 7: // NETWORK_TYPE_1xRTT:
            case 8: // NETWORK_TYPE_HSDPA:
            case 10: // NETWORK_TYPE_HSPA:
            case 15: // NETWORK_TYPE_HSPAP:
            case 4: // NETWORK_TYPE_CDMA:
            case 5: // NETWORK_TYPE_EVDO_0:
            case 6: // NETWORK_TYPE_EVDO_A:
            case 9: // NETWORK_TYPE_HSUPA:
            case 12: // NETWORK_TYPE_EVDO_B:
            case 14: // NETWORK_TYPE_EHRPD:
            case 11: // NETWORK_TYPE_IDEN:
            case 0:
            default:
                if (isWap) {
                    info.apn = APN.CTWAP;
                } else {
                    info.apn = APN.CTNET;
                }
                return info;
        }
    }

    /**
     * Used for unmatched operators and unmatched types. The only remaining distinction is whether
     * a proxy host is set.
     */
    private static NetInfo getDefaultNetworkType(boolean isWap, NetInfo info) {
        if (isWap) {
            info.apn = APN.UNKNOW_WAP;
        } else {
            info.apn = APN.UNKNOWN;
        }
        return info;
    }

    private static NetInfo getNetworkTypeLte(boolean isWap, NetInfo info) {
        if (isWap) {
            info.apn = APN.WAP4G;
        } else {
            info.apn = APN.NET4G;
        }
        return info;
    }

    private static NetInfo getNetworkTypeGPRS(boolean isWap, NetInfo info) {
        if (isWap) {
            info.apn = APN.CMWAP;
        } else {
            info.apn = APN.CMNET;
        }
        return info;
    }

    /**
     * Compares the whole string with equals, so a code with extra or missing digits falls through
     * to OPERATOR_UNKNOWN.
     */
    public static int getSimOperator(String imsi) {
        int simCard = OPERATOR_UNKNOWN;

        if (!TextUtils.isEmpty(imsi)) {
            // The initial OPERATOR_UNKNOWN value covers the empty-string case, so only non-empty
            // codes reach these comparisons.
            if (imsi.equals("46000") || imsi.equals("46002") || imsi.equals("46007")) {
                // 中国移动
                simCard = OPERATOR_CHINA_MOBILE;
            } else if (imsi.equals("46001")) {
                // 中国联通
                simCard = OPERATOR_CHINA_UNICOM;
            } else if (imsi.equals("46003") || imsi.equals("46011")) {
                // 中国电信
                simCard = OPERATOR_CHINA_TELECOM;
            } else {
                simCard = OPERATOR_UNKNOWN;
            }
        }
        return simCard;
    }

    /**
     * 判断飞行模式
     *
     * @param context
     * @return true表示飞行 false表示非飞行模式
     */
    public static boolean IsAirModeOn(Context context) {
        // The setting defaults to 0 when absent, so only a stored value of exactly 1 counts as on.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * 注册网络变化监听
     *
     * @param observer
     */
    public static void registerNetWorkListener(NetWorkObserver observer) {
        // Registration goes through android.database.Observable, which rejects null and duplicate
        // observers with an exception.
        netWorkObservable.registerObserver(observer);
    }

    /**
     * 释放观察者
     *
     * @param observer
     */
    public static void unRegisterNetWorkListener(NetWorkObserver observer) {
        netWorkObservable.unregisterObserver(observer);
    }

    /**
     * 释放所有观察者
     */
    public static void unRegisterNetWorkListenerAll() {
        // Clears the shared list, which also removes listeners registered by other callers.
        netWorkObservable.unregisterAll();
    }

    /**
     * 网络环境类型
     */
    public enum APN {
        /**
         * UN_DETECT marks a snapshot that has never been resolved. The lazy getters key off this
         * value.
         */
        UN_DETECT,
        WIFI(),
        CMWAP(),
        CMNET(),
        UNIWAP(),
        UNINET(),
        WAP3G(),
        NET3G(),
        CTWAP(),
        CTNET(),
        UNKNOWN,
        UNKNOW_WAP,
        NO_NETWORK,
        WAP4G, // 4G类型
        NET4G; // 4G类型

        /**
         * Fixed byte codes from 0x0 to 0xE in declaration order, for example NET3G gives 0x7.
         */
        public byte getIntValue() {
            switch (this) {
                case UN_DETECT:
                    return 0x0;

                case WIFI:
                    return 0x1;

                case CMWAP:
                    return 0x2;

                case CMNET:
                    return 0x3;

                case UNIWAP:
                    return 0x4;

                case UNINET:
                    return 0x5;

                case WAP3G:
                    return 0x6;

                case NET3G:
                    return 0x7;

                case CTWAP:
                    return 0x8;

                case CTNET:
                    return 0x9;
                case UNKNOWN:
                    return 0xA;
                case UNKNOW_WAP:
                    return 0xB;
                case NO_NETWORK:
                    return 0xC;
                case WAP4G:
                    return 0xD;
                case NET4G:
                    return 0xE;

                // Every constant has its own case, so this branch only mirrors the UNKNOWN code
                // 0xA.
                default:
                    return 0xA;
            }
        }
    }

    /**
     * Description: 网络环境描述包装
     *
     */
    public static class NetInfo {
        /**
         * A fresh NetInfo means "not detected": apn UN_DETECT, empty operator, type -1. Only the
         * mobile path fills operator and type.
         */
        public APN apn = APN.UN_DETECT;
        public String networkOperator = "";
        public int networkType = -1;
        public boolean isWap = false;
    }

    /**
     * Description: 网络环境监听器
     *
     */
    public interface NetWorkObserver {
        /**
         * 网络变化时触发
         *
         * @param netType 当前网络类型
         */
        void onNetWorkChange(int netType);
    }

    /**
     * Description: 网络监听管理器
     *
     */
    private static class NetWorkObservable extends Observable<NetWorkObserver> {
        /**
         * Holds the list lock while calling back, so registration from other threads waits until
         * every observer has been called.
         */
        public void notifyObserver(int netType) {
            synchronized (mObservers) {
                for (final NetWorkObserver observer : mObservers) {
                    observer.onNetWorkChange(netType);
                }
            }
        }
    }

    /**
     * Description: 网络广播监听者
     *
     */
    public static class NetStateChangeReceiver extends BroadcastReceiver {
        private static final String TAG = "NetStateChangeReceiver";

        /**
         * Last group code sent to observers. It starts at 0, which matches no group code, so the
         * first active broadcast always notifies.
         */
        private int netWorkType;

        public int getNetWorkType() {
            return netWorkType;
        }

        public void setNetWorkType(int netWorkType) {
            this.netWorkType = netWorkType;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other broadcast actions are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The refresh and the callbacks run on the TAV handler thread, not the receiver's
                // thread. If that handler was released, post returns false and this event is
                // dropped.
                TavHandlerThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG , " timeout refreshNetwork  NetWorkActive =  " + getNetWorkActiveNow() + " netWorkType  = " + netWorkType);
                        refreshNetwork();
                        // This local variable shadows the field, so the comparison below names the
                        // field through NetStateChangeReceiver.this.
                        int netWorkType = getGroupNetType();
                        // While offline no notice is sent and the stored type is kept. Going
                        // offline and coming back on the same group therefore produces no
                        // callback.
                        if (getNetWorkActiveNow() && NetStateChangeReceiver.this.netWorkType != netWorkType) {
                            netWorkObservable.notifyObserver(netWorkType);
                            // Updated after notifying, so observers run before the stored type
                            // changes.
                            setNetWorkType(netWorkType);
                            Log.i(TAG , " timeout change refreshNetwork  NetWorkActive =  " + getNetWorkActiveNow() + " netWorkType  = " + netWorkType);
                        }
                        // Flushes the log after every broadcast, whether or not observers were
                        // told.
                        Log.appenderFlush(false);
                    }
                });
            }
        }
    }

}
