package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * Every transfer job has finished.
 */
public class ServerActionEvent implements BiLinkEventInfo {

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.FINAL_END;
    }
}
