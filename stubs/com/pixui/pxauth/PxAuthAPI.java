/*
 * Stand-in for PixUI's licence check (com.pixui.pxauth.PxAuthAPI). Like a licence server that
 * cannot be had, it refuses every key: 1 would mean authorised.
 */
package com.pixui.pxauth;

public class PxAuthAPI {
    public static final int NOT_AUTHORISED = -1;

    public static int Init(String authKey) {
        return NOT_AUTHORISED;
    }

    public static int Verify(String secretKey) {
        return NOT_AUTHORISED;
    }
}
