package com.tencent.weishi.gamesdk.core.data.callback;

public class ShareVideoCallbackData {
    public int retCode;
    public String message;
    public String tipUrl;
}
