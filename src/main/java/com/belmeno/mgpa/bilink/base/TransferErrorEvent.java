/*
 * Carries a transfer error code and message, and always reports TRANSFER_ERROR as its event kind.
 * The public tag field is left null by the constructor and may be set afterwards.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

public class TransferErrorEvent implements BiLinkEventInfo {

    public int code;
    public String message;
    public String tag;
    public TransferErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.TRANSFER_ERROR;
    }
}
