/*
 * Works out, once at construction, whether traffic should go through a WAP gateway proxy, based on
 * the active network's type name and extra info. The getters only return the fields set at that
 * point. Wi-Fi forces no proxy. A missing ACCESS_NETWORK_STATE permission or no active network
 * leaves the defaults.
 */
package com.tencent.igame.priority.sdk.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.igame.priority.sdk.common.storage.PrefsStore;

import java.util.Locale;

public class ProxyInfo {
    private Context context;
    /**
     * Defaults that stay in place whenever detection finds nothing: no proxy, an empty host and
     * port 0.
     */
    private boolean useProxy = false;
    private String extraInfo = "";
    private String proxyHost = "";
    private int proxyPort = 0;

    public ProxyInfo(Context context) {
        this.context = context;
        // Detection runs only here, so each instance reflects the network at the time it was
        // created. Create a new one after the network changes.
        detectNetworkType();
    }

    private void detectNetworkType() {
        NetworkInfo info = null;
        if (DeviceUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        }
        if (info != null && info.getTypeName() != null) {
            // The type name is lowercased so that "WIFI" and "wifi" both match.
            if ("wifi".equals(info.getTypeName().toLowerCase(Locale.getDefault()))) {
                extraInfo = "wifi";
                useProxy = false;
            } else {
                // Any type that is not Wi-Fi is decided by its extra info, which on mobile
                // networks is the APN name.
                parseExtraInfo(info);
            }
        }
    }

    private void parseExtraInfo(NetworkInfo info) {
        if (info != null && info.getExtraInfo() != null) {
            extraInfo = info.getExtraInfo().toLowerCase(Locale.US);
            // Names starting with cmwap, uniwap or 3gwap map to one host, and ctwap to another,
            // both on port 80; the hosts come from the app's settings CTWAP_PROXY and WAP_PROXY
            // (com.tencent.igame.priority.*). Any other name leaves the fields unchanged.
            if (!extraInfo.startsWith("cmwap") && !extraInfo.startsWith("uniwap") && !extraInfo.startsWith("3gwap")) {
                if (extraInfo.startsWith("ctwap")) {
                    useProxy = true;
                    proxyHost = PrefsStore.getSetting("com.tencent.igame.priority.CTWAP_PROXY", "10.0.0.200");
                    proxyPort = 80;
                } else if (extraInfo.startsWith("cmnet") || extraInfo.startsWith("uninet") || extraInfo.startsWith("ctnet") || extraInfo.startsWith("3gnet")) {
                    useProxy = false;
                }
            } else {
                useProxy = true;
                proxyHost = PrefsStore.getSetting("com.tencent.igame.priority.WAP_PROXY", "10.0.0.172");
                proxyPort = 80;
            }
        }
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public boolean isUseProxy() {
        return useProxy;
    }
}
