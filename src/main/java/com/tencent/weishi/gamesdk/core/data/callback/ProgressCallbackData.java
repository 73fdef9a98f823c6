package com.tencent.weishi.gamesdk.core.data.callback;

public class ProgressCallbackData {
    public int retCode;
    public String effectId;
    public String progress;
}
