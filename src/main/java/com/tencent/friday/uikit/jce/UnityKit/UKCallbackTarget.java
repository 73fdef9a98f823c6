package com.tencent.friday.uikit.jce.UnityKit;

/**
 * Whom a callback is for: the view's id, its kind (0 scene, 4 button, 7 map view, 10 check box)
 * and the callback's type. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKCallbackTarget {
    public UKInt targetID;
    public int targetType;
    public int callbackType;
    static final String[] TAGS = {"targetID", "targetType", "callbackType"};

    public UKCallbackTarget() {
    }

    public UKCallbackTarget(UKInt targetID, int targetType, int callbackType) {
        this.targetID = targetID;
        this.targetType = targetType;
        this.callbackType = callbackType;
    }

    public void setTargetID(UKInt targetID) {
        this.targetID = targetID;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setCallbackType(int callbackType) {
        this.callbackType = callbackType;
    }
}
