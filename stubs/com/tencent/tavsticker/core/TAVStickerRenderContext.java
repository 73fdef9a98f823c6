/*
 * Stand-in for TAVSticker's render context (the maker's PAG renderer is not rebuilt): it keeps the
 * loaded stickers; rendering draws no sticker and hands the source frame back.
 */
package com.tencent.tavsticker.core;

import android.opengl.EGLContext;

import com.tencent.tav.coremedia.CGSize;
import com.tencent.tav.coremedia.CMSampleBuffer;
import com.tencent.tavsticker.model.TAVSourceImage;
import com.tencent.tavsticker.model.TAVSticker;

import java.util.ArrayList;
import java.util.List;

public class TAVStickerRenderContext {
    private final List<TAVSticker> stickers = new ArrayList<>();
    private final StickerTexture stickerTexture = new StickerTexture();
    private CGSize renderSize;

    public void loadSticker(TAVSticker sticker) {
        if (!stickers.contains(sticker)) {
            stickers.add(sticker);
        }
    }

    public List<TAVSticker> getStickers() {
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public boolean containSticker(TAVSticker sticker) {
        return stickers.contains(sticker);
    }

    public void removeAllStickers() {
        stickers.clear();
    }

    public void setRenderSize(CGSize renderSize) {
        this.renderSize = renderSize;
    }

    public CMSampleBuffer renderSticker(long timeMs, List<TAVSourceImage> sourceImages, EGLContext shareContext) {
        if (sourceImages == null || sourceImages.isEmpty()) {
            return null;
        }
        return new CMSampleBuffer(sourceImages.get(0).getTextureInfo(), false);
    }

    public StickerTexture getStickerTexture() {
        return stickerTexture;
    }

    public void release() {
    }

    /** The texture the stickers are drawn into. */
    public static class StickerTexture {
        public void awaitNewImage(long timeoutMs) {
        }
    }
}
