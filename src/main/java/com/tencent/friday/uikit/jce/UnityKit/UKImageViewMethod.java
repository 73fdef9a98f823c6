package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A command to an image view. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKImageViewMethod {
    public UKRect setRect;
    public UKBool setInvisible;
    public UKColor setBackgroundColor;
    public UKImage setImage;
    static final String[] TAGS = {"setRect", "setInvisible", "setBackgroundColor", "setImage"};
}
