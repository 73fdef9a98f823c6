package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A point or an offset in datum-screen units. A UnityKit message struct; JceParser tags its fields
 * in this order.
 */
public final class UKPoint {
    public UKInt x;
    public UKInt y;
    static final String[] TAGS = {"x", "y"};

    public UKInt getX() {
        return x;
    }

    public UKInt getY() {
        return y;
    }
}
