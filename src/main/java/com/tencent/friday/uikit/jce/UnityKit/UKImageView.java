package com.tencent.friday.uikit.jce.UnityKit;

/**
 * An image view. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKImageView {
    public UKInt id;
    public UKRect rect;
    public UKColor backgroundColor;
    public UKBool invisible;
    public int zIndex;
    public UKImage image;
    static final String[] TAGS = {"id", "rect", "backgroundColor", "invisible", "zIndex", "image"};

    public UKInt getId() {
        return id;
    }

    public UKRect getRect() {
        return rect;
    }

    public UKColor getBackgroundColor() {
        return backgroundColor;
    }

    public UKBool getInvisible() {
        return invisible;
    }

    public int getZIndex() {
        return zIndex;
    }

    public UKImage getImage() {
        return image;
    }
}
