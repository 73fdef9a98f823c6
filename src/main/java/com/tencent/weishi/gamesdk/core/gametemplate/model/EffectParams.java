package com.tencent.weishi.gamesdk.core.gametemplate.model;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tavkit.composition.TAVClip;

import java.util.HashMap;

/**
 * 效果参数.
 */
public class EffectParams {
    // 效果类型
    public int effectType;

    // 特效参数
    public String effectValue;
    // 作用时间区间
    public float startTime;
    /**
     * The times are in seconds. Replay and speed read startTime on the movie timeline, freeze
     * relative to targetClip's source start. Zoom compares both times against render time.
     */
    public float endTime;

    // 作用片段
    public TAVClip targetClip;

    // 目标影片总时长
    public CMTime targetMovieDuration;

    public EffectAssetsManager effectAssetsManager;

    // 额外的扩充信息
    private HashMap<String, Object> extraDataMap = new HashMap<>();

    /**
     * Only String values can be stored, though reads return Object.
     */
    public void putExtraData(String key, String value) {
        extraDataMap.put(key, value);
    }

    public Object getExtraData(String key) {
        return extraDataMap.get(key);
    }

    @Override
    public String toString() {
        return "EffectParams{" +
                "effectType=" + effectType +
                ", effectValue='" + effectValue + '\'' +
                '}';
    }
}
