/*
 * Stand-in for the Beacon analytics SDK's report result (com.tencent.beacon.event.open.EventResult):
 * the event's id, and an error code (0: taken) with its message.
 */
package com.tencent.beacon.event.open;

public class EventResult {
    public final long eventID;
    public final int errorCode;
    public final String errMsg;

    EventResult(long eventID, int errorCode, String errMsg) {
        this.eventID = eventID;
        this.errorCode = errorCode;
        this.errMsg = errMsg;
    }
}
