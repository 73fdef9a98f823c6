package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A font: family name, size in datum-screen units, and style (Typeface.NORMAL, BOLD, ITALIC or
 * BOLD_ITALIC). A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKFont {
    public UKString name;
    public UKInt size;
    public int style;
    static final String[] TAGS = {"name", "size", "style"};
}
