package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A command to a text box. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKTextBoxMethod {
    public UKRect setRect;
    public UKBool setInvisible;
    public UKColor setBackgroundColor;
    static final String[] TAGS = {"setRect", "setInvisible", "setBackgroundColor"};
}
