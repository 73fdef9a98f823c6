package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A button was clicked. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKButtonCallbackData_Clicked {
    static final String[] TAGS = {};
}
