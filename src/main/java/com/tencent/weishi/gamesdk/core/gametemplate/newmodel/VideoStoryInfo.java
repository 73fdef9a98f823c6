package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 一段 Story：录像片段，以及按 Story 效果 id 分组的效果
 */
public class VideoStoryInfo {
    @Expose
    private List<Fragment> fragments;
    @Expose
    private List<EffectCollection> effectCollections;

    public List<Fragment> getFragments() {
        return fragments;
    }

    public List<EffectCollection> getEffectCollections() {
        return effectCollections;
    }
}
