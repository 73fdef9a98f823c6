package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A command to a label; an alignment or ellipsis of 0 is not applied. A UnityKit message struct;
 * JceParser tags its fields in this order.
 */
public final class UKLabelMethod {
    public UKRect setRect;
    public UKBool setInvisible;
    public UKColor setBackgroundColor;
    public UKString setText;
    public UKColor setTextColor;
    public UKFont setFont;
    public int setTextAlignment;
    public int setEllipsis;
    static final String[] TAGS = {"setRect", "setInvisible", "setBackgroundColor", "setText", "setTextColor", "setFont", "setTextAlignment", "setEllipsis"};
}
