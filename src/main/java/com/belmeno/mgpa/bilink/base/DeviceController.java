/*
 * Interface for device control that is set up through init with a WifiP2PRequestManager.
 * Discovery, group creation and removal, prepare and disconnect all take an UndefinedRequest.
 */
package com.belmeno.mgpa.bilink.base;

public interface DeviceController {

    void init(WifiP2PRequestManager wifiP2pRequestManager);

    void release();

    void prepare(UndefinedRequest request);

    void cancelDiscovery(UndefinedRequest request);

    void setOnDeviceConnectListener(DeviceConnectListener listener);

    void getSelfInfo(ResultCallback resultCallback);

    void getConnectedInfo();

    void createGroup(UndefinedRequest request);

    void startDiscovery(UndefinedRequest request, int mode);

    void disconnect(UndefinedRequest request, int code, String errorMsg);

    void removeGroup(UndefinedRequest request);
}
