package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A button. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKButton {
    public UKInt id;
    public UKRect rect;
    public UKColor backgroundColor;
    public UKBool invisible;
    public int zIndex;
    public UKString text;
    public UKTriStateColor textColor;
    public UKFont font;
    public int textAlignment;
    public int ellipsis;
    public UKTriStateImage backgroundImage;
    public UKBool disabled;
    static final String[] TAGS = {"id", "rect", "backgroundColor", "invisible", "zIndex", "text", "textColor", "font", "textAlignment", "ellipsis", "backgroundImage", "disabled"};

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

    public UKString getText() {
        return text;
    }

    public UKTriStateColor getTextColor() {
        return textColor;
    }

    public UKFont getFont() {
        return font;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public int getEllipsis() {
        return ellipsis;
    }

    public UKTriStateImage getBackgroundImage() {
        return backgroundImage;
    }

    public UKBool getDisabled() {
        return disabled;
    }
}
