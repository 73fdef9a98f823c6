/*
 * A BiLinkEventInfo whose getEvent always returns BiLinkEvent.RECONNECT_SOCKET.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

public final class ReconnectSocketEventSource implements BiLinkEventInfo {
    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.RECONNECT_SOCKET;
    }
}
