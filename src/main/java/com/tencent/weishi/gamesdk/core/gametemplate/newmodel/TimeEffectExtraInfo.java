package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

/**
 * 时间类效果（定格、回放、变速等）在某奇点处给片段增加的时长（秒）
 */
public class TimeEffectExtraInfo {
    public int anchorIndex;
    public int effectType;
    public int fragmentIndex;
    public float duration;
}
