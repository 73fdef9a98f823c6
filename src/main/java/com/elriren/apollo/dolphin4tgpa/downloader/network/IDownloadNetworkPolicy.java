/*
 * Lets the engine read the network type and whether it is available, get a string naming the
 * current network, and subscribe to type changes.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.network;

/**
 * <p>该接口用于拓展下载引擎的网络策略，可以自定义网络判断条件。</p>
 *
 */
public interface IDownloadNetworkPolicy {

    NetworkType getNetworkType();

    boolean isCurrentNetworkAvailable();

    void registerOnNetworkSwitchListener(OnNetworkSwitchListener listener);

    void unRegisterOnNetworkSwitchListener(OnNetworkSwitchListener listener);

    String getNetworkIdentify();

    /**
     * Receives the new type when the network type changes.
     */
    interface OnNetworkSwitchListener {
        void onNetworkSwitch(NetworkType networkType);
    }
}
