/*
 * Stand-in for the Beacon analytics SDK's report result (com.tencent.beacon.event.open.EventResult).
 */
package com.tencent.beacon.event.open;

public class EventResult {
    public long eventID;
    /** 0 when the event was taken. */
    public int errorCode;
    public String errMsg;
}
