/*
 * Stand-in for the QQ camera kit's (com.tencent.qqcamerakit) event observer, the maker's SDK.
 */
package com.tencent.qqcamerakit.common;

public interface Observer {
    /**
     * One camera event: its id, 0 or an error code with its message, and the event's values.
     */
    void notify(int eventId, int errorCode, String errorMsg, Object... args);
}
