package com.tencent.weishi.gamesdk.core.data.callback;

public class PlayEndCallbackData {
}
