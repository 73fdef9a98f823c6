package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * The link to the peer is gone, with its error code and message.
 */
public class DisconnectEvent implements BiLinkEventInfo {
    public BiLinkDevice device;
    public int code;
    public String msg;

    public DisconnectEvent(BiLinkDevice device, int code, String msg) {
        this.device = device;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.DISCONNECT;
    }
}
