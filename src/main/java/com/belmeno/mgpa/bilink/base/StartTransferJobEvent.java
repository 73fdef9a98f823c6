package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * A transfer job was handed to the peer (sender) or accepted from it (receiver).
 */
public class StartTransferJobEvent implements BiLinkEventInfo {
    public String jobId;

    public StartTransferJobEvent(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.START_TRANSFER_JOB;
    }
}
