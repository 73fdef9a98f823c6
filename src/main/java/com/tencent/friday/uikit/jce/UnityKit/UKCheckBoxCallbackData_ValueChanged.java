package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A check box was toggled by the user. A UnityKit message struct; JceParser tags its fields in
 * this order.
 */
public final class UKCheckBoxCallbackData_ValueChanged {
    public UKBool isChecked;
    static final String[] TAGS = {"isChecked"};

    public UKCheckBoxCallbackData_ValueChanged() {
    }

    public UKCheckBoxCallbackData_ValueChanged(UKBool isChecked) {
        this.isChecked = isChecked;
    }
}
