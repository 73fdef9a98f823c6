package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A command to a check box. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKCheckBoxMethod {
    public UKRect setRect;
    public UKBool setInvisible;
    public UKColor setBackgroundColor;
    public UKBool setChecked;
    static final String[] TAGS = {"setRect", "setInvisible", "setBackgroundColor", "setChecked"};
}
