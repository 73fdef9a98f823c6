/*
 * Contract for a connection backend: preparation, discovery, connect and disconnect report through
 * UndefinedRequest callbacks, while found devices and connection changes go to the listeners
 * registered on it, and init receives the WifiP2PRequestManager.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;

/**
 * 接口：
 * 定义连接 方法.
 */
public interface BiLinkConnector {

    void init(WifiP2PRequestManager wifiP2pRequestManager);

    void prepare(UndefinedRequest callback);

    void connect(BiLinkDevice device, UndefinedRequest callback);


    void startDiscovery(UndefinedRequest callback, int mode);

    void cancelDiscovery(UndefinedRequest callback);


    void disconnect(UndefinedRequest callback, int code, String msg);

    void release();


    void getConnectedInfo();

    void getSelfInfo(ResultCallback callback);

    void setOnDevicesListener(OnDevicesListener listener);

    void setOnDeviceConnectListener(DeviceConnectListener listener);

    boolean isValid();
}
