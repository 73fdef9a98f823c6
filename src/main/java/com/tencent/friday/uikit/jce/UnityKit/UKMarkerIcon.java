package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A map marker's icon; the offset moves its top-left corner from the marker's position. A UnityKit
 * message struct; JceParser tags its fields in this order.
 */
public final class UKMarkerIcon {
    public UKImage image;
    public UKSize size;
    public UKPoint offset;
    static final String[] TAGS = {"image", "size", "offset"};

    public UKPoint getOffset() {
        return offset;
    }

    public UKSize getSize() {
        return size;
    }
}
