package com.tencent.weishi.gamesdk.core.data.callback;

public class PreviewCallbackData {
    public int retCode;
    public String message;
    public long width;
    public long height;
    public long duration;
    public String originalTitle;
    public String title;
}
