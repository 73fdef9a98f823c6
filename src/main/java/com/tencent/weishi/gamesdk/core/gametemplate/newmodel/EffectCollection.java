package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 一个 Story 效果（模板）的全部效果
 */
public class EffectCollection {
    @Expose
    private int storyEffectId;
    @Expose
    private List<Effect> effects;

    public int getStoryEffectId() {
        return storyEffectId;
    }

    public List<Effect> getEffects() {
        return effects;
    }
}
