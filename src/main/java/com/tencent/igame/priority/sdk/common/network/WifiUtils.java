/*
 * Reads network facts for the SDK: connection type, Wi-Fi signal, gateway, IP, SSID, BSSID and VPN
 * state. IP, SSID and BSSID are cached in PrefsStore together with the time they were read. A
 * cached value is reused until it is older than NetConfig.getCacheTime() or empty, and clearCache
 * resets all three. WifiInfo and DhcpInfo come from two helpers that need ACCESS_WIFI_STATE plus
 * both location permissions. Otherwise they return null and log the first missing permission, so
 * callers get "" or 0 rather than an exception.
 */
package com.tencent.igame.priority.sdk.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.common.storage.PrefNames;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class WifiUtils {
    /**
     * Each cached value has a paired timestamp key holding the millisecond time of its last
     * refresh. The trailing comments give the default that is read back when nothing is stored.
     */
    private static final String ssidKey = PrefNames.getKeyPrefix() + "_key_device_ssid"; //""
    private static final String ssidTimestampKey = PrefNames.getKeyPrefix() + "_key_device_ssid_timestamp"; // 0
    private static final String bssidKey = PrefNames.getKeyPrefix() + "_key_device_bssid"; //""
    private static final String bssidTimestampKey = PrefNames.getKeyPrefix() + "_key_device_bssid_timestamp"; // 0
    private static final String ipAddressKey = PrefNames.getKeyPrefix() + "_key_device_ip_address"; //""
    private static final String ipAddressTimestampKey = PrefNames.getKeyPrefix() + "_key_device_ip_address_timestamp"; // 0

    private static final Pattern ipPattern = Pattern.compile("[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}");
    private static final Pattern macPattern = Pattern.compile("[a-zA-Z0-9]{2}:[a-zA-Z0-9]{2}:[a-zA-Z0-9]{2}:[a-zA-Z0-9]{2}:[a-zA-Z0-9]{2}:[a-zA-Z0-9]{2}");

    /**
     * Returns "" for a null context, when there is no connected active network, for a type that is
     * neither Wi-Fi nor mobile, and for any mobile subtype not listed below.
     */
    public static String getNetworkType(Context context) {
        String type = "";

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Subtypes are grouped by generation; for example, NETWORK_TYPE_EDGE gives
                    // "2G", NETWORK_TYPE_HSPAP gives "3G", and only NETWORK_TYPE_LTE gives "4G".
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            type = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            type = "3G";
                            break;
                    }
                }
            }
        }
        return type;
    }

    public static int getRssi(Context context) {
        // Returns 0 when the permission gate or WifiManager yields no WifiInfo.
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo != null) {
            return wifiInfo.getRssi();
        } else {
            return 0;
        }
    }

    public static String getGatewayAddress(Context context) {
        String gatewayAddress = "";
        int gateway = 0;
        DhcpInfo info = getDhcpInfo(context);
        if (info != null) {
            gateway = info.gateway;
            // The int holds the first octet in its lowest byte. For example, gateway 0x0101A8C0
            // gives 192.168.1.1. Masking with 0xff discards the sign bits that >> carries in.
            gatewayAddress = (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);
        }

        return gatewayAddress;
    }

    private static DhcpInfo getDhcpInfo(Context context) {
        DhcpInfo dhcpInfo = null;
        if (context != null) {
            String msg = "";
            // All three permissions are required. Otherwise the else-if chain below reports only
            // the first one missing, in the order WIFI_STATE, FINE, COARSE.
            if (DeviceUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE") &&
                    DeviceUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION") &&
                    DeviceUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    dhcpInfo = wifiManager.getDhcpInfo();
                } else {
                    msg = "Access WIFI service failed.";
                }
            } else if (!DeviceUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                msg = "ACCESS_WIFI_STATE permission needed.";
            } else if (!DeviceUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                msg = "ACCESS_FINE_LOCATION permission needed.";
            } else if (!DeviceUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                msg = "ACCESS_COARSE_LOCATION permission needed.";
            }

            if (!msg.isEmpty()) {
                PrivilegeLog.logError(msg);
            }
        }

        return dhcpInfo;
    }

    public static String getIpAddress(Context context) {
        String ipAddress = PrefsStore.get(ipAddressKey, "").getString();

        long lastIpTime = PrefsStore.get(ipAddressTimestampKey, 0).getLong();

        // Math.abs also expires the entry when the clock has moved backwards. An empty cached
        // value always forces a fresh lookup.
        if ((Math.abs(System.currentTimeMillis() - lastIpTime) > NetConfig.getCacheTime()) || TextUtils.isEmpty(ipAddress)) {
            ipAddress = "";

            WifiInfo info = getWifiInfo(context);
            if (info != null) {
                int ip = info.getIpAddress();
                ipAddress = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
            }

            // An empty result is stored with a fresh timestamp, but because it is empty the next
            // call looks up again anyway.
            PrefsStore.put(ipAddressKey, ipAddress);
            PrefsStore.put(ipAddressTimestampKey, System.currentTimeMillis());
        }

        return ipAddress;
    }

    public static String getIpPrefix(String ip) {
        StringBuilder prefix = new StringBuilder();
        if (!TextUtils.isEmpty(ip)) {
            String[] sp = ip.split("\\.");
            for (int i = 0; i < (sp.length - 1); i++) {
                if (i != 0) {
                    prefix.append(".");
                }
                prefix.append(sp[i]);
            }
        }

        return prefix.toString();
    }


    public static String getSsid(Context context) {
        String ssid = PrefsStore.get(ssidKey, "").getString();

        long lastSsidTime = PrefsStore.get(ssidTimestampKey, 0).getLong();

        // Same expiry rule as the IP. Cleared first so that a failed lookup stores "" rather than
        // the old SSID.
        if ((Math.abs(System.currentTimeMillis() - lastSsidTime) > NetConfig.getCacheTime()) || TextUtils.isEmpty(ssid)) {
            ssid = "";
            WifiInfo wifiInfo = getWifiInfo(context);

            if (wifiInfo != null) {
                String str = wifiInfo.getSSID();
                // getSSID returns names wrapped in double quotes. Every quote character is removed
                // here, including any inside the name.
                ssid = (TextUtils.isEmpty(str)) ? "" : str.replace("\"", "");
            }

            // Falls back to the Wi-Fi NetworkInfo extra info when no name was read or Android
            // returned its unknown-SSID placeholder. This path does not go through the permission
            // gate.
            if (TextUtils.isEmpty(ssid) || ssid.contains("unknown ssid")) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (info != null) {
                        String str = info.getExtraInfo();
                        // Only one leading and one trailing quote are stripped here, unlike the
                        // replace above, which removes all of them.
                        if (!TextUtils.isEmpty(str) && str.startsWith("\"")) {
                            str = str.substring(1, str.length());
                        }

                        if (!TextUtils.isEmpty(str) && str.endsWith("\"")) {
                            str = str.substring(0, str.length() - 1);
                        }

                        // Extra info can be null, so ssid may be null at this point. The null is
                        // passed to PrefsStore, and the return below maps it to "".
                        ssid = str;
                    }
                }
            }

            PrefsStore.put(ssidKey, ssid);
            PrefsStore.put(ssidTimestampKey, System.currentTimeMillis());
        }

        return ((TextUtils.isEmpty(ssid)) ? "" : ssid);
    }

    /**
     * Always returns "", whatever the context.
     */
    public static String getUnsupportedSsid(Context context) {
        return "";
    }

    public static String getBssid(Context context) {
        String bssid = PrefsStore.get(bssidKey, "").getString();

        long lastBssidTime = PrefsStore.get(bssidTimestampKey, 0).getLong();

        // Same expiry rule as the IP and SSID caches, but with no fallback source when WifiInfo is
        // unavailable.
        if ((Math.abs(System.currentTimeMillis() - lastBssidTime) > NetConfig.getCacheTime()) || TextUtils.isEmpty(bssid)) {
            bssid = "";
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null) {
                String str = wifiInfo.getBSSID();
                bssid = (TextUtils.isEmpty(str)) ? "" : str;
            }

            PrefsStore.put(bssidKey, bssid);
            PrefsStore.put(bssidTimestampKey, System.currentTimeMillis());
        }

        return (TextUtils.isEmpty(bssid) ? "" : bssid);
    }


    /**
     * Always returns "", whatever the context.
     */
    public static String getUnsupportedBssid(Context context) {
        return "";
    }


    /**
     * Uses the same permission gate and logging as getDhcpInfo. Returns null for a null context, a
     * missing permission or an unavailable WifiManager.
     */
    private static WifiInfo getWifiInfo(Context context) {
        WifiInfo wifiInfo = null;
        if (context != null) {
            String msg = "";
            if (DeviceUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE") &&
                    DeviceUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION") &&
                    DeviceUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null) {
                    wifiInfo = wifiManager.getConnectionInfo();
                } else {
                    msg = "Access WIFI service failed.";
                }
            } else if (!DeviceUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                msg = "ACCESS_WIFI_STATE permission needed.";
            } else if (!DeviceUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                msg = "ACCESS_FINE_LOCATION permission needed.";
            } else if (!DeviceUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                msg = "ACCESS_COARSE_LOCATION permission needed.";
            }

            if (!msg.isEmpty()) {
                PrivilegeLog.logError(msg);
            }
        }

        return wifiInfo;
    }

    /**
     * Empties every value and zeroes every timestamp. Either one alone is enough to make the next
     * getter look up again.
     */
    public static void clearCache() {
        PrefsStore.put(bssidKey, "");
        PrefsStore.put(bssidTimestampKey, 0);

        PrefsStore.put(ssidKey, "");
        PrefsStore.put(ssidTimestampKey, 0);

        PrefsStore.put(ipAddressKey, "");
        PrefsStore.put(ipAddressTimestampKey, 0);
    }

    /**
     * Runs two stages. First it scans network interfaces for tun0 or ppp0. Only if that finds
     * nothing does it ask ConnectivityManager on API 23 and above. Exceptions in either stage are
     * logged and leave the result as found so far.
     */
    public static boolean isVpnConnected(Context context) {
        boolean vpnConnected = false;
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are skipped, so an idle tun0
                    // does not count.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        vpnConnected = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            PrivilegeLog.logException(ex);
        }
        if (!vpnConnected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context is only used in this stage. A null context throws inside the try, is logged,
            // and leaves the result false.
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService
                        (Context.CONNECTIVITY_SERVICE);
                Network activeNetwork = cm.getActiveNetwork();
                NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
                if (caps != null) {
                    vpnConnected = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            } catch (Exception e) {
                PrivilegeLog.logException(e);
            }
        }

        return vpnConnected;
    }

}
