package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import com.tencent.tavsticker.model.TAVSticker;

/**
 * Gets each PAG sticker before it is drawn, to replace its image and text layers.
 */
public interface IEffectInterceptor {
    boolean interceptor(TAVSticker sticker);
}
