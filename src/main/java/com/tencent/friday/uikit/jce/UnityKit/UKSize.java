package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A size in datum-screen units. A UnityKit message struct; JceParser tags its fields in this
 * order.
 */
public final class UKSize {
    public UKInt width;
    public UKInt height;
    static final String[] TAGS = {"width", "height"};

    public UKInt getWidth() {
        return width;
    }

    public UKInt getHeight() {
        return height;
    }
}
