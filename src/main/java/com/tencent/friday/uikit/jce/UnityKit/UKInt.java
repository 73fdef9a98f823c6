package com.tencent.friday.uikit.jce.UnityKit;

/**
 * An int value. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKInt {
    public int val;
    static final String[] TAGS = {"val"};

    public UKInt() {
    }

    public UKInt(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
