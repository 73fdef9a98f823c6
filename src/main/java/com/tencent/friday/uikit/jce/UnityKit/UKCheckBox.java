package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A check box made of a background image and a checked and an unchecked image. A UnityKit message
 * struct; JceParser tags its fields in this order.
 */
public final class UKCheckBox {
    public UKInt id;
    public UKRect rect;
    public UKColor backgroundColor;
    public UKBool invisible;
    public int zIndex;
    public UKImageView backgroundImageView;
    public UKImageView checkedImageView;
    public UKImageView uncheckedImageView;
    public UKBool isChecked;
    static final String[] TAGS = {"id", "rect", "backgroundColor", "invisible", "zIndex", "backgroundImageView", "checkedImageView", "uncheckedImageView", "isChecked"};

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

    public UKImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    public UKImageView getCheckedImageView() {
        return checkedImageView;
    }

    public UKImageView getUncheckedImageView() {
        return uncheckedImageView;
    }

    public UKBool getIsChecked() {
        return isChecked;
    }
}
