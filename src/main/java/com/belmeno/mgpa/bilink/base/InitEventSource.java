/*
 * Event source that always reports the INIT link event.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

public class InitEventSource implements BiLinkEventInfo {

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.INIT;
    }

}
