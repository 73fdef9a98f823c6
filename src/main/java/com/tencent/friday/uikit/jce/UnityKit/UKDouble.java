package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A decimal number, carried as its text (such as "39.9087"). A UnityKit message struct; JceParser
 * tags its fields in this order.
 */
public final class UKDouble {
    public String val;
    static final String[] TAGS = {"val"};

    public UKDouble() {
    }

    public UKDouble(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
