package com.tencent.friday.uikit.common.jce;

import com.tencent.friday.uikit.jce.UnityKit.UKDouble;

/**
 * Reads the number types of the UnityKit structs.
 */
public final class UKType {
    private UKType() {
    }

    /** A missing value gives 1. */
    public static float getFloat(UKDouble value) {
        if (value == null || value.getVal() == null) {
            return 1f;
        }
        return Float.parseFloat(value.getVal());
    }
}
