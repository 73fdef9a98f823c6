/*
 * Process-wide event publisher: publish logs each event's type before handing it to
 * EventPublisher, and publishTransferError turns a transfer error code into a TransferErrorEvent
 * with a readable message and the caller's tag.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

public class EventBus extends EventPublisher {

    /**
     * Holder idiom gives one lazily created instance per process.
     */
    private static class Holder {
        static final EventBus instance = new EventBus();
    }


    public static EventBus getInstance() {
        return Holder.instance;
    }


    @Override
    public void publish(BiLinkEventInfo event) {
        BiLinkLog.debugf("[BiLink]|[EventPublisher]", "[publishEvent]: %s", event.getEvent());
        super.publish(event);
    }

    /**
     * 通知传输期间发生的故障
     */
    public void publishTransferError(String tag, int errcode) {
        // The message comes from getErrorMessage, so codes it does not list produce an event with
        // an empty message.
        TransferErrorEvent otherNetworkAvailable = new TransferErrorEvent(errcode, getErrorMessage(errcode));
        otherNetworkAvailable.tag = tag;
        publish(otherNetworkAvailable);
    }


    public String getErrorMessage(int errcode) {
        // Starts empty and stays so for unlisted codes, so this method never returns null.
        String errormsg = "";
        switch (errcode) {
            case BiLinkErrorCode.ERR_TRANSFER_SERVER_NOT_START:
                errormsg = "server is not started!";
                break;
            case BiLinkErrorCode.ERR_TRANSFER_NO_CLINET_CONNECTED_SERVER_DISCONNECT:
                errormsg = "client is disconnected";
                break;
            case BiLinkErrorCode.ERR_TRANSFER_NO_CLINET_CONNECTED_SERVER_SHUTDOWN:
                errormsg = "server already shutdown!";
                break;
            case BiLinkErrorCode.ERR_TRANSFER_NO_CLINET_CONNECTED_NO_HOST_SET:
                errormsg = "receiver ip get null!";
                break;
            case BiLinkErrorCode.ERR_TRANSFER_SEND_JOB_DATA_PARSE_FILELIST_FAILED:
                errormsg = "file list parse error!";
                break;
            case BiLinkErrorCode.ERR_TRANSFER_SEND_JOB_DATA_PARSE_JOBID_FAILED:
                errormsg = "file list get job id failed!!";
                break;
            default:
                break;
        }
        return errormsg;
    }
}
