/*
 * Maps each Wi-Fi P2P request type to a fixed integer code and back. Every constant has its own
 * code, running from 0 to 15 with no gaps. The static lookup turns a received number back into a
 * constant.
 */
package com.belmeno.mgpa.bilink.request;

public enum RequestType {
    UNDEFINE(0),

    WIFIP2P_DISCOVER_START(1),
    WIFIP2P_DISCOVER_STOP(2),
    WIFIP2P_REQUEST_SELFINFO(3),
    WIFIP2P_REQUEST_PEERS(4),

    WIFIP2P_CONNECT_START(5),
    WIFIP2P_DISCONNECT(6),

    WIFIP2P_CREATE_GROUP(7),
    WIFIP2P_REMOVE_GROUP(8),
    WIFIP2P_GET_GROUP_INFO(9),

    WIFIP2P_REGISTER_SERVICE(10),
    WIFIP2P_REMOVE_SERVICE(11),
    WIFIP2P_REGISTER_SERVICE_LISTENER(12),
    WIFIP2P_DISCOVER_SERVICE(13),
    WIFIP2P_REMOVE_SERVICE_REQ(14),

    WIFI_P2P_REQUEST_CONNECTION_INFO(15),
    ;

    private int requestType;

    RequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return this.requestType;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches, so 7
     * yields WIFIP2P_CREATE_GROUP. A code with no constant, such as 99 or -1, falls through to
     * UNDEFINE rather than returning null.
     */
    public static RequestType getRequestType(int requestType) {
        for (RequestType cmd : RequestType.values()) {
            if (cmd.getRequestType() == requestType) {
                return cmd;
            }
        }
        return UNDEFINE;
    }
}
