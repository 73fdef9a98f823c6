package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A text label. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKLabel {
    public UKInt id;
    public UKRect rect;
    public UKColor backgroundColor;
    public UKBool invisible;
    public int zIndex;
    public UKString text;
    public UKColor textColor;
    public UKColor highlightedTextColor;
    public UKFont font;
    public int textAlignment;
    public int ellipsis;
    static final String[] TAGS = {"id", "rect", "backgroundColor", "invisible", "zIndex", "text", "textColor", "highlightedTextColor", "font", "textAlignment", "ellipsis"};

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

    public UKColor getHighlightedTextColor() {
        return highlightedTextColor;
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
}
