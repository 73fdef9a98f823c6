package com.tencent.weishi.gamesdk.core.data.callback;

public class DownloadResultData {
    public int retCode;
    public String message;
    public String effectId;
}
