package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A colour, each channel 0 to 255. A UnityKit message struct; JceParser tags its fields in this
 * order.
 */
public final class UKColor {
    public int r;
    public int g;
    public int b;
    public int a;
    static final String[] TAGS = {"r", "g", "b", "a"};
}
