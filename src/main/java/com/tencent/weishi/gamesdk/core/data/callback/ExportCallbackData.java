package com.tencent.weishi.gamesdk.core.data.callback;

public class ExportCallbackData {
    public int retCode;
    public String message;
    public String filePath;
}
