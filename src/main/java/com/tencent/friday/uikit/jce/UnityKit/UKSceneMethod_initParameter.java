package com.tencent.friday.uikit.jce.UnityKit;

/**
 * The scene's start: the datum screen size the engine lays out in, and the scene's rect. A
 * UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKSceneMethod_initParameter {
    public UKSize datumScreenSize;
    public UKRect rect;
    static final String[] TAGS = {"datumScreenSize", "rect"};

    public UKSize getDatumScreenSize() {
        return datumScreenSize;
    }

    public UKRect getRect() {
        return rect;
    }
}
