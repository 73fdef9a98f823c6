package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A screenshot request: the scale (such as "0.5") and the image type (2 JPEG, else PNG). A
 * UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKSceneMethod_screenShot {
    public UKDouble scale;
    public int imageType;
    static final String[] TAGS = {"scale", "imageType"};

    public UKDouble getScale() {
        return scale;
    }

    public int getImageType() {
        return imageType;
    }
}
