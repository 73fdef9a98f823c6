/*
 * Pairs a BiLinkDevice with the START_CONNECT event, which getEvent always returns.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.state.BiLinkEvent;

public class StartConnectEventSource implements BiLinkEventInfo {

    public BiLinkDevice device;

    public StartConnectEventSource(BiLinkDevice device) {
        this.device = device;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.START_CONNECT;
    }
}
