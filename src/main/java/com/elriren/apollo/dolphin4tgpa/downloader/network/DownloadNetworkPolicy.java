/*
 * Tracks the device's network type using ConnectivityManager and a connectivity broadcast receiver
 * registered in the constructor, and tells registered listeners when the type changes.
 * mCurrentNetworkType is a cached value read by isCurrentNetworkAvailable and getNetworkIdentify.
 * It is updated only after every listener has been notified, so during onNetworkSwitch the cache
 * still holds the old type. The listener list is guarded by its own monitor.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载的网络策略
 */
public class DownloadNetworkPolicy implements IDownloadNetworkPolicy {
    private final List<OnNetworkSwitchListener> mListenerList = new ArrayList<>();
    private final Context mContext;
    private ConnectivityManager mConnectivityManager;
    private NetworkType mCurrentNetworkType;

    public DownloadNetworkPolicy(Context context) {
        mContext = context;
        // May be null; getNetworkType then reports UNKNOWN.
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mCurrentNetworkType = getNetworkType();

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcastReceiver(intent);
            }
        }, intentFilter);
    }

    @Override
    public NetworkType getNetworkType() {
        if (mConnectivityManager == null) {
            return NetworkType.UNKNOWN;
        }

        try {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            // No active network, or one that is not connected, counts as NO_NETWORK.
            if (networkInfo == null || !networkInfo.isConnected()) {
                return NetworkType.NO_NETWORK;
            }

            // Any connected type other than TYPE_WIFI is reported as MOBILE.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI;
            } else {
                return NetworkType.MOBILE;
            }
        } catch (Exception e) {
            // A failing query falls through to UNKNOWN.
            e.printStackTrace();
        }
        return NetworkType.UNKNOWN;
    }

    @Override
    public boolean isCurrentNetworkAvailable() {
        return NetworkDetector.checkNetworkConnectivity(mCurrentNetworkType);
    }

    private void handleBroadcastReceiver(Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkType networkType = getNetworkType();
            // Listeners fire only on a real change; repeated broadcasts with the same type are
            // ignored.
            if (networkType != mCurrentNetworkType) {

                // Listeners run while the list is being iterated, so a listener must not register
                // or unregister from inside onNetworkSwitch.
                synchronized (mListenerList) {
                    for (OnNetworkSwitchListener l : mListenerList) {
                        l.onNetworkSwitch(networkType);
                    }
                }
                mCurrentNetworkType = networkType;
            }
        }
    }

    @Override
    public void registerOnNetworkSwitchListener(OnNetworkSwitchListener listener) {
        synchronized (mListenerList) {
            // Duplicates are skipped, so each listener is notified once per change.
            if (!mListenerList.contains(listener)) {
                mListenerList.add(listener);
            }
        }
    }

    @Override
    public void unRegisterOnNetworkSwitchListener(OnNetworkSwitchListener listener) {
        synchronized (mListenerList) {
            mListenerList.remove(listener);
        }
    }

    @Override
    public String getNetworkIdentify() {
        String connectInfo;
        if (mCurrentNetworkType == NetworkType.WIFI) {
            connectInfo = NetworkUtils.getWifiBSSID(mContext);
        } else {
            connectInfo = NetworkUtils.getConnectExtraInfo(mContext);
        }
        // Built as type, connection info, MCC and MNC joined by underscores and ended with '#'.
        // For Wi-Fi the info is the BSSID, giving for example WIFI_<bssid>_<mcc>_<mnc>#.
        return mCurrentNetworkType + "_" + connectInfo + "_" +
                NetworkUtils.getMCC(mContext) + "_" + NetworkUtils.getMNC(mContext) + "#";
    }
}
