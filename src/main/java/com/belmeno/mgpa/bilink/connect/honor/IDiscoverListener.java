/*
 * Callback for discovery events: a device found, changed or lost, and status changes.
 */
package com.belmeno.mgpa.bilink.connect.honor;

public interface IDiscoverListener {

    void onDeviceChanged(ShareDevice shareDevice);

    void onDeviceFound(ShareDevice shareDevice);

    void onDeviceLost(ShareDevice shareDevice);

    void onStatusChanged(int status);
}
