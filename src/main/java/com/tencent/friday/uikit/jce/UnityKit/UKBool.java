package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A boolean value. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKBool {
    public boolean val;
    static final String[] TAGS = {"val"};

    public UKBool() {
    }

    public UKBool(boolean val) {
        this.val = val;
    }

    public boolean getVal() {
        return val;
    }
}
