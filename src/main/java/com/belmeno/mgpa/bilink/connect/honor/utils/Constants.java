/*
 * Integer status values for the connection lifecycle, numbered 0 to 3 through initial, connecting,
 * connected and successful initialization.
 */
package com.belmeno.mgpa.bilink.connect.honor.utils;

public class Constants {
    public static final int STATUS_INIT = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_INIT_SUCCESS = 3;
}
