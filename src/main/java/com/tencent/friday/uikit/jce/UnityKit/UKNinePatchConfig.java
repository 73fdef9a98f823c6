package com.tencent.friday.uikit.jce.UnityKit;

/**
 * The stretchable middle of a nine-patch image: the fixed borders, in the image's pixels. A
 * UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKNinePatchConfig {
    public UKInt top;
    public UKInt left;
    public UKInt bottom;
    public UKInt right;
    static final String[] TAGS = {"top", "left", "bottom", "right"};
}
