package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

public final class ReconnectSocketEventSource implements EventProvider {
    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.RECONNECT_SOCKET;
    }
}
