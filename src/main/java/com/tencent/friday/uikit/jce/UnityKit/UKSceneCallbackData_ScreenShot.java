package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A screenshot of the scene. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKSceneCallbackData_ScreenShot {
    public UKImage image;
    static final String[] TAGS = {"image"};

    public void setImage(UKImage image) {
        this.image = image;
    }
}
