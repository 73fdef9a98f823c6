/*
 * Callbacks for a found device and for a connect listener event.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;

public interface DeviceListener {

    void onDevice(BiLinkDevice device);

    void onEvent(DeviceConnectListener listener);

}
