package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A text value. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKString {
    public String val;
    static final String[] TAGS = {"val"};

    public UKString() {
    }

    public UKString(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
