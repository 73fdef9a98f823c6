package com.tencent.friday.uikit.jce.UnityKit;

/**
 * A command to the scene; each field that is present is applied. A UnityKit message struct;
 * JceParser tags its fields in this order.
 */
public final class UKSceneMethod {
    public UKBool releaseParameter;
    public UKBool setInvisible;
    public UKSceneMethod_initParameter initParameter;
    public UKPage addPage;
    public UKInt removePageByID;
    public UKSceneMethod_screenShot screenShot;
    static final String[] TAGS = {"releaseParameter", "setInvisible", "initParameter", "addPage", "removePageByID", "screenShot"};
}
