package com.tencent.weishi.gamesdk.core.data.callback;

public class ClipVideoResultData {
    public int retCode;
    public String message;
    public String filePath;
}
