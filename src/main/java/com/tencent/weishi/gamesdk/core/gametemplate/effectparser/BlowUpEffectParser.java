package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

/**
 * 爆炸效果：画面在效果区间内放大，effectValue 同变焦 "起始倍数|增量"
 */
class BlowUpEffectParser extends ZoomEffectParser {

    BlowUpEffectParser(EffectParams params) {
        super(params);
    }
}
