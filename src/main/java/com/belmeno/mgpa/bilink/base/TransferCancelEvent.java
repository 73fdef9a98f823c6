package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * A transfer job was cancelled by one side. An empty jobId stands for every job; tag is the
 * caller's business name.
 */
public class TransferCancelEvent implements BiLinkEventInfo {
    public String jobId;
    public int code;
    public String msg;
    public String tag;

    public TransferCancelEvent(String jobId, int code, String msg, String tag) {
        this.jobId = jobId;
        this.code = code;
        this.msg = msg;
        this.tag = tag;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.TRANSFER_CANCEL;
    }
}
