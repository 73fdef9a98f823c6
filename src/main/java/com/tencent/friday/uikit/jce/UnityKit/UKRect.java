package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A rectangle in datum-screen units: its top-left origin and its size. A UnityKit message struct;
 * JceParser tags its fields in this order.
 */
public final class UKRect {
    public UKPoint origin;
    public UKSize size;
    static final String[] TAGS = {"origin", "size"};

    public UKPoint getOrigin() {
        return origin;
    }

    public UKSize getSize() {
        return size;
    }
}
