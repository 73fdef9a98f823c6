package com.belmeno.mgpa.bilink;

import java.util.ArrayList;

/**
 * 发现回调
 */
public interface DiscoverActionListener {
    /**
     * 开始发现设备
     */
    void onDiscoveryStart();

    /**
     * 发现设备失败
     *
     * @param code  故障码
     * @param error 故障信息
     */
    void onDiscoveryError(int code, String error);

    /**
     * 发现停止
     */
    void onDiscoveryComplete();

    /**
     * 发现可以连接的设备
     *
     * @param deviceList 设备列表
     */
    void onPeersAvailable(ArrayList<BiLinkDevice> deviceList);

    /**
     * 回调当前本机信息
     */
    void onSelfDeviceInfo(BiLinkDevice selfDeviceInfo);
}
