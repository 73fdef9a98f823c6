package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A command to a button. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKButtonMethod {
    public UKRect setRect;
    public UKBool setInvisible;
    public UKColor setBackgroundColor;
    public UKString setText;
    public UKBool setEnabled;
    static final String[] TAGS = {"setRect", "setInvisible", "setBackgroundColor", "setText", "setEnabled"};
}
