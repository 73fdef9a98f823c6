/*
 * Callback for the result of a connection and for a later disconnect, with integer constants
 * naming connection types.
 */
package com.belmeno.mgpa.bilink.connect.honor;

public interface IConnectListener {
    public static final int CONNECT_TYPE_AP_STATION = 5;
    public static final int CONNECT_TYPE_AUTO = 0;
    public static final int CONNECT_TYPE_BLE = 1;
    public static final int CONNECT_TYPE_BR = 2;
    public static final int CONNECT_TYPE_P2P = 3;
    public static final int CONNECT_TYPE_USB = 6;

    void onConnect(int errCode, ShareDevice shareDevice);

    void onDisconnect(int errCode);
}
