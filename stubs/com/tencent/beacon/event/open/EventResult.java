/*
 * Stand-in for the Beacon analytics SDK's answer to a report (com.tencent.beacon.event.open.EventResult):
 * the event's id, an error code (0 when taken) and its message.
 */
package com.tencent.beacon.event.open;

public class EventResult {
    public final long eventID;
    public final int errorCode;
    public final String errMsg;

    public EventResult(long eventID, int errorCode, String errMsg) {
        this.eventID = eventID;
        this.errorCode = errorCode;
        this.errMsg = errMsg;
    }
}
