package com.tencent.friday.uikit.jce.UnityKit;

/**
 * Colours for the normal, highlighted (pressed) and disabled states. A UnityKit message struct;
 * JceParser tags its fields in this order.
 */
public final class UKTriStateColor {
    public UKColor normalColor;
    public UKColor highlightedColor;
    public UKColor disabledColor;
    static final String[] TAGS = {"normalColor", "highlightedColor", "disabledColor"};

    public UKColor getNormalColor() {
        return normalColor;
    }

    public UKColor getHighlightedColor() {
        return highlightedColor;
    }

    public UKColor getDisabledColor() {
        return disabledColor;
    }
}
