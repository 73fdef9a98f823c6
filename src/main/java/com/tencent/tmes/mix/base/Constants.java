package com.tencent.tmes.mix.base;

/**
 * Request settings shared by the HTTP layer.
 */
public class Constants {

    /**
     * Host (and port) of the config and channel servers. The default is a placeholder; a setting
     * points it at the server in use.
     */
    public static String HTTP_DOMAIN = "zalvetra.example";

    /** Sequence number of the next request, hashed into its token. */
    public static int HTTP_SEQ = 0;

    /** Source of the current live room; the channel list replaces it. */
    public static String sourceId = "1";
}
