package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * Discovery ended: success after a normal end, otherwise errorCode and errorMessage tell why.
 */
public class StopDiscoveryEvent implements BiLinkEventInfo {
    public boolean success;
    public int errorCode;
    public String errorMessage;

    public StopDiscoveryEvent(boolean success, int errorCode, String errorMessage) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.STOP_DISCOVERY;
    }
}
