package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import com.tencent.tavsticker.core.TAVStickerRenderContext;
import com.tencent.tavsticker.model.TAVSticker;

/**
 * Sticker render context of the full-frame PAG stickers; a copy holds the same stickers, for a
 * filter that renders on its own.
 */
class GameStickerRenderContext extends TAVStickerRenderContext {

    GameStickerRenderContext copy() {
        GameStickerRenderContext copy = new GameStickerRenderContext();
        for (TAVSticker sticker : getStickers()) {
            copy.loadSticker(sticker);
        }
        return copy;
    }
}
