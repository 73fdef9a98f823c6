/*
 * Stand-in for the Beacon analytics SDK's event types (com.tencent.beacon.event.open.EventType):
 * sent at once, or with the next batch.
 */
package com.tencent.beacon.event.open;

public enum EventType {
    REALTIME, NORMAL
}
