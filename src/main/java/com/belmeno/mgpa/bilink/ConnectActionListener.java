package com.belmeno.mgpa.bilink;

/**
 *  连接回调
 */
public interface ConnectActionListener  {
    /**
     * 通知开始连接
     *
     * @param device 设备
     */
    void onConnectionStart(BiLinkDevice device);

    /**
     * 连接失败
     *
     * @param deviceInfo 目标连接设备
     * @param errorCode  error code
     * @param message    error message
     */
    void onConnectionError(BiLinkDevice deviceInfo, int errorCode, String message);

    /**
     * 连接成功
     *
     * @param deviceInfo deviceInfo
     */
    void onConnectionSuccess(BiLinkDevice deviceInfo);

    /**
     * 对端版本信息回调
     *
     * @param peerInfo 对端的版本信息
     */
    void onNoticePeerDeviceVersionInfo(PeerDeviceVersionInfo peerInfo);

    /**
     * 通知云控
     * onNoticeServerCfgInfo
     */
    void onNoticeServerCfgInfo(int cfgType, String cfgInfo);
}
