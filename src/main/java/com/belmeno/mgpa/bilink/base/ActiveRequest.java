package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;

/**
 * The result of a request: its payload, such as a device or a Wi-Fi P2P group, or null.
 */
public class ActiveRequest {
    public Object payload;

    public ActiveRequest(Object payload) {
        this.payload = payload;
    }

    /**
     * The payload when it is a device, else null.
     */
    public BiLinkDevice getDevice() {
        return payload instanceof BiLinkDevice ? (BiLinkDevice) payload : null;
    }
}
