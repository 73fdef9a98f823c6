package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkErrorCode;

import java.lang.reflect.Field;

/**
 * Maps platform failure reasons to BiLink error codes, and a code to its name in BiLinkErrorCode.
 */
public class ErrorCode {

    /**
     * The name of the code in BiLinkErrorCode, such as "ERR_TIMEOUT"; "" for an unknown code.
     */
    public static String messageOf(int code) {
        for (Field field : BiLinkErrorCode.class.getFields()) {
            try {
                if (field.getType() == int.class && field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return "";
    }

    /**
     * A BLE scan failure (ScanCallback.SCAN_FAILED_*, 1 to 6) as -10201 to -10206.
     */
    public static int fromCode(int scanFailure) {
        return -10200 - scanFailure;
    }

    /**
     * A BLE advertise failure (AdvertiseCallback.ADVERTISE_FAILED_*, 1 to 5) as 10301 to 10305.
     */
    public static int fromAdvertiseError(int advertiseFailure) {
        return 10300 + advertiseFailure;
    }

    /**
     * A Wi-Fi P2P failure reason (WifiP2pManager.ERROR 0, P2P_UNSUPPORTED 1, BUSY 2) as -10101 to
     * -10103.
     */
    public static int fromP2pReason(int reason) {
        return -10101 - reason;
    }
}
