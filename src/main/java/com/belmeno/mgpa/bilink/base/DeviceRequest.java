/*
 * Timed request that carries its target device. The constructor stores the type and then always
 * sets a timeout of 10 * 1000 = 10000.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.request.RequestType;

public class DeviceRequest extends TimedRequest {

    private final BiLinkDevice device;

    public DeviceRequest(RequestType requestType, BiLinkDevice device) {
        super(requestType);
        this.device = device;

        setTimeout(10 * 1000L);
    }

    public BiLinkDevice getDevice() {
        return device;
    }

}
