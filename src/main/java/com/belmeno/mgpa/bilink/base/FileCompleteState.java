/*
 * Event object that carries a transferred file's info and an integer status; getEvent always
 * reports TRANSFER_FILE_COMPLETE, so a listener can branch on the event type and then read the
 * fields.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.state.BiLinkEvent;

public class FileCompleteState implements BiLinkEventInfo{
    public BiLinkTransferFileInfo fileInfo;
    public int status;

    public FileCompleteState(BiLinkTransferFileInfo fileInfo, int status) {
        this.fileInfo = fileInfo;
        this.status = status;
    }

    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.TRANSFER_FILE_COMPLETE;
    }
}
