package com.tencent.weishi.gamesdk.core.data.callback;

public class PreviewImageResultData {
    public int retCode;
    public String message;
    public String filePath;
    public int callId;
}
