package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * The file transfer begins.
 */
public class StartTransferEvent implements BiLinkEventInfo {

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.START_TRANSFER;
    }
}
