package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A command to a page. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKPageMethod {
    public UKRect setRect;
    public UKBool setInvisible;
    public UKColor setBackgroundColor;
    public UKPageMethod_addView addView;
    public UKInt removeViewByID;
    static final String[] TAGS = {"setRect", "setInvisible", "setBackgroundColor", "addView", "removeViewByID"};
}
