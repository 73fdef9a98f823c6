package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * A connect attempt failed on every protocol, with its error code and message.
 */
public class ConnectFailEvent implements BiLinkEventInfo {
    public BiLinkDevice device;
    public int code;
    public String msg;

    public ConnectFailEvent(BiLinkDevice device, int code, String msg) {
        this.device = device;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.CONNECT_FAIL;
    }
}
