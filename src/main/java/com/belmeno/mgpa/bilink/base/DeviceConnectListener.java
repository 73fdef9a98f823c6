package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;

/**
 * onError carries no device, unlike onDeviceFailed.
 */
public interface DeviceConnectListener {
    void onDevice(BiLinkDevice device);

    void onDeviceFailed(BiLinkDevice device, int errorCode, String errorInfo);

    void onError(int errorCode, String errorInfo);
}
