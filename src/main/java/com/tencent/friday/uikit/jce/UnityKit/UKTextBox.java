package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A scrolling text box. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKTextBox {
    public UKInt id;
    public UKRect rect;
    public UKColor backgroundColor;
    public UKBool invisible;
    public int zIndex;
    public UKString text;
    public UKColor textColor;
    public UKFont font;
    public int textAlignment;
    static final String[] TAGS = {"id", "rect", "backgroundColor", "invisible", "zIndex", "text", "textColor", "font", "textAlignment"};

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

    public UKColor getTextColor() {
        return textColor;
    }

    public UKFont getFont() {
        return font;
    }

    public int getTextAlignment() {
        return textAlignment;
    }
}
