/*
 * Receives the outcome of a connection attempt and of a later disconnection, each failure given as
 * an error code with text.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;

/**
 * onDisconnected carries no device, unlike onConnectFailed.
 */
public interface DeviceConnectListener {
    void onConnected(BiLinkDevice device);

    void onConnectFailed(BiLinkDevice device, int errorCode, String errorInfo);

    void onDisconnected(int errorCode, String errorInfo);
}
