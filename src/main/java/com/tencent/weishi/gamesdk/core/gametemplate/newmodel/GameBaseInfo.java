package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * 游戏相关信息：贴纸替换用的额外数据（皮肤 id、文字等）
 */
public class GameBaseInfo {
    @Expose
    private Map<String, String> baseExtraData;

    public Map<String, String> getBaseExtraData() {
        return baseExtraData;
    }
}
