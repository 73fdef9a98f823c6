package com.tencent.friday.uikit.jce.UnityKit;

/**
 * Images for the normal, highlighted (pressed) and disabled states. A UnityKit message struct;
 * JceParser tags its fields in this order.
 */
public final class UKTriStateImage {
    public UKImage normalImage;
    public UKImage highlightedImage;
    public UKImage disabledImage;
    static final String[] TAGS = {"normalImage", "highlightedImage", "disabledImage"};
}
