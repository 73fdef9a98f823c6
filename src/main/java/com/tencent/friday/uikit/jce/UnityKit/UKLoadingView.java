package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A loading indicator: an image that turns once per animation duration (ms). A UnityKit message
 * struct; JceParser tags its fields in this order.
 */
public final class UKLoadingView {
    public UKInt id;
    public UKRect rect;
    public UKColor backgroundColor;
    public UKBool invisible;
    public int zIndex;
    public UKImage loadingImage;
    public UKSize imageSize;
    public UKInt animationDuration;
    static final String[] TAGS = {"id", "rect", "backgroundColor", "invisible", "zIndex", "loadingImage", "imageSize", "animationDuration"};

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

    public UKImage getLoadingImage() {
        return loadingImage;
    }

    public UKSize getImageSize() {
        return imageSize;
    }

    public UKInt getAnimationDuration() {
        return animationDuration;
    }
}
