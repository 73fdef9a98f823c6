package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A plain panel behind or between other views. A UnityKit message struct; JceParser tags its
 * fields in this order.
 */
public final class UKViewGroup {
    public UKInt id;
    public UKRect rect;
    public UKColor backgroundColor;
    public UKBool invisible;
    public int zIndex;
    static final String[] TAGS = {"id", "rect", "backgroundColor", "invisible", "zIndex"};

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
}
