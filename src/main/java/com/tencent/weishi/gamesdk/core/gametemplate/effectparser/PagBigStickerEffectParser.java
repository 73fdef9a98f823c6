/*
 * Renders full-frame PAG stickers through one shared video effect per movie. parseToMovie resolves
 * the sticker path and gives the sticker a time range from params.startTime for its own length. It
 * then loads the sticker into the GameStickerRenderContext of the movie's BigStickerEffect,
 * creating and adding that effect the first time. Each BigStickerFilter made by the effect
 * converts the incoming frame to a texture, has its context render the loaded stickers on top at
 * the frame time, and returns the result as a new CIImage. Frames that no loaded sticker covers
 * pass through unchanged; filters release only the contexts they copied.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.text.TextUtils;

import com.tencent.tav.coremedia.CMSampleBuffer;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tav.coremedia.TextureInfo;
import com.tencent.tav.decoder.logger.Logger;
import com.tencent.tavkit.ciimage.CIContext;
import com.tencent.tavkit.ciimage.CIImage;
import com.tencent.tavkit.composition.video.RenderInfo;
import com.tencent.tavkit.composition.video.TAVVideoEffect;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavmovie.sticker.TAVMovieSticker;
import com.tencent.tavsticker.model.TAVSourceImage;
import com.tencent.tavsticker.model.TAVSticker;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

import java.util.ArrayList;
import java.util.List;

public class PagBigStickerEffectParser extends BaseEffectParser {

    private static final String TAG = "PagBigStickerEffectParser";
    public static final boolean HARD_MODE = false;

    public PagBigStickerEffectParser(EffectParams params) {
        super(params);
    }

    @Override
    public void parseToMovie(TAVMovie videoTAVMovie) {
        String key = params.effectValue;
        String path = params.effectAssetsManager.findMovPath(key);
        // TextUtils.isEmpty covers both null and "" paths.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        TAVMovieSticker tavMovieSticker;
        try {
            tavMovieSticker = new TAVMovieSticker(path);
        } catch (Exception e) {
            String errorInfo = "素材解析失败：path = " + path;
            Logger.e(TAG, errorInfo, e);
            GameTemplateErrorHolder.onError(errorInfo, e);
            return;
        }
        CMTimeRange cmTimeRange = new CMTimeRange(new CMTime(1.f * params.startTime),
                new CMTime(tavMovieSticker.getSticker().durationTime() / 1000f / 1000f));
        tavMovieSticker.setTimeRange(cmTimeRange);
        // Reusing the existing effect means stickers from several parser calls share one render
        // context instead of each adding its own filter.
        BigStickerEffect cacheBigStickerEffect = getCacheBigStickerEffect(videoTAVMovie);
        if (cacheBigStickerEffect == null) {
            cacheBigStickerEffect = new BigStickerEffect(new GameStickerRenderContext());
            // The effect is added only once; later calls find it through getCacheBigStickerEffect.
            videoTAVMovie.addFilter(cacheBigStickerEffect);
        }
        // This is set on every call, so the interceptor from the most recent parser wins.
        cacheBigStickerEffect.setEffectInterceptor(mEffectInterceptor);
        cacheBigStickerEffect.stickerContext.loadSticker(tavMovieSticker.getSticker());
    }

    private BigStickerEffect getCacheBigStickerEffect(TAVMovie videoTAVMovie) {
        BigStickerEffect bigStickerEffect = null;
        // Returns the first BigStickerEffect in filter order, or null when the list is null, empty
        // or holds none.
        if (videoTAVMovie.getFilters() != null && !videoTAVMovie.getFilters().isEmpty()) {
            for (TAVVideoEffect filter : videoTAVMovie.getFilters()) {
                if (filter instanceof BigStickerEffect) {
                    bigStickerEffect = (BigStickerEffect) filter;
                    break;
                }
            }
        }
        return bigStickerEffect;
    }

    @Override
    public void parseToMovie(TAVMovie videoTAVMovie, int insertVideoIndex) {

    }

    private static class BigStickerEffect implements TAVVideoEffect {

        private static final String TAG = "PagBigStickerEffectParser";
        /**
         * Appending the instance hash in hex gives each effect instance its own id.
         */
        private String effectId = TAG + Integer.toHexString(hashCode());
        private IEffectInterceptor mEffectInterceptor;
        private final GameStickerRenderContext stickerContext;
        /**
         * Counts filters handed out; it stops at 1, since only the first filter needs to be told
         * apart.
         */
        private int count = 0;
        /**
         * Read by applyEffectHard to choose stickers; it is filled only through addSticker.
         */
        private final List<TAVSticker> stickers = new ArrayList<>();

        BigStickerEffect(GameStickerRenderContext context) {
            this.stickerContext = context;
        }

        public void setEffectInterceptor(IEffectInterceptor interceptor) {
            this.mEffectInterceptor = interceptor;
        }


        @Override
        public String effectId() {
            return effectId;
        }

        @Override
        public Filter createFilter() {
            // the first filter shares the effect's context, later ones get a copy
            if (count == 0) {
                count++;
                return new BigStickerFilter(stickerContext);
            } else {
                // Every call after the first lands here, so each later filter renders on its own
                // copy, and release can free that copy without touching the shared context.
                return new BigStickerFilter(stickerContext.copy());
            }
        }

        private void addSticker(TAVSticker sticker) {
            stickers.add(sticker);
        }

        private class BigStickerFilter implements Filter {

            /**
             * Holds either the effect's own context or a copy; release compares it with the
             * effect's context to tell which.
             */
            private GameStickerRenderContext stickerContext;
            /**
             * Used only by the applyEffectHard path and rebuilt whenever the set of active
             * stickers changes.
             */
            private GameStickerRenderContext cloneStickerContext;
            /**
             * Reused from frame to frame while the input size stays the same, so no texture is
             * allocated per frame.
             */
            private TextureInfo cacheTexture;

            private BigStickerFilter(GameStickerRenderContext renderContext) {
                this.stickerContext = renderContext;
            }

            @Override
            public CIImage apply(TAVVideoEffect tavVideoEffect, CIImage ciImage,
                    RenderInfo renderInfo) {
                if (stickerContext == null) {
                    return ciImage;
                }

                // No sticker covers this time, so the frame passes through with no sticker render.
                if (timeOutOfStickers(renderInfo.getTime(), stickerContext.getStickers())) {
                    return ciImage;
                }

                return renderByContext(ciImage, stickerContext, renderInfo);
            }

            /**
             * Renders only the stickers from the stickers list that are active at the frame time,
             * using a private copy of the context. The copy is dropped when nothing is active,
             * when fewer stickers are active than it holds, or when an active sticker is missing
             * from it. It is then reloaded to match the active set.
             */
            private CIImage applyEffectHard(GameStickerRenderContext stickerContext,
                    CIImage ciImage,
                    RenderInfo renderInfo) {
                if (stickers.isEmpty()) {
                    return ciImage;
                }
                List<TAVSticker> needRenderStickers = new ArrayList<>();
                for (TAVSticker sticker : stickers) {
                    if (sticker.getTimeRange().containsTime(renderInfo.getTime())) {
                        needRenderStickers.add(sticker);
                    }
                }
                if (needRenderStickers.isEmpty()) {
                    releaseCloneRenderContext();
                    return ciImage;
                }
                if (cloneStickerContext != null
                        && needRenderStickers.size() < cloneStickerContext.getStickerCount()) {
                    releaseCloneRenderContext();
                }
                boolean needReleaseStickerContext = false;
                for (TAVSticker sticker : needRenderStickers) {
                    // With no copy yet there is nothing to compare; renderByCloneContext will
                    // create one.
                    if (cloneStickerContext == null) {
                        break;
                    } else if (!cloneStickerContext.containSticker(sticker)) {
                        needReleaseStickerContext = true;
                        break;
                    }
                }
                if (needReleaseStickerContext) {
                    if (cloneStickerContext != null) {
                        releaseCloneRenderContext();
                    }
                }
                return renderByCloneContext(stickerContext, needRenderStickers, ciImage,
                        renderInfo);
            }

            /**
             * An empty list counts as out of range and returns true.
             */
            private boolean timeOutOfStickers(CMTime time, List<TAVSticker> stickers) {
                for (TAVSticker tavSticker : stickers) {
                    if (tavSticker.getTimeRange().containsTime(time)) {
                        return false;
                    }
                }
                return true;
            }


            private CIImage renderByCloneContext(GameStickerRenderContext stickerContext,
                    List<TAVSticker> needRenderStickers,
                    CIImage ciImage, RenderInfo renderInfo) {
                if (needRenderStickers == null || needRenderStickers.isEmpty()) {
                    return ciImage;
                }
                // The copy is made lazily on first use and kept across frames until released.
                if (cloneStickerContext == null) {
                    cloneStickerContext = stickerContext.copy();
                }

                // A null copy returns the frame untouched.
                if (cloneStickerContext == null || timeOutOfStickers(renderInfo.getTime(),
                        needRenderStickers)) {
                    return ciImage;
                }

                // Only missing stickers are loaded, so a copy that already matches is reused as it
                // is.
                for (TAVSticker sticker : needRenderStickers) {
                    if (cloneStickerContext.containSticker(sticker)) {
                        continue;
                    }
                    cloneStickerContext.loadSticker(sticker);
                }
                return renderByContext(ciImage, cloneStickerContext, renderInfo);
            }

            private CIImage renderByContext(CIImage ciImage, GameStickerRenderContext context,
                    RenderInfo renderInfo) {
                TextureInfo textureInfo = convertImageToTexture(ciImage, renderInfo);
                List<TAVSourceImage> sourceImages = new ArrayList<>();
                // The frame becomes the single source image, at index 0, for the sticker render.
                sourceImages.add(new TAVSourceImage(textureInfo, true, 0));

                context.setRenderSize(renderInfo.getRenderSize());
                // The frame time is passed in milliseconds: 2,500,000 µs becomes 2500.
                CMSampleBuffer cmSampleBuffer = context.renderSticker(
                        (renderInfo.getTime().getTimeUs() / 1000), sourceImages,
                        renderInfo.getCiContext().getRenderContext().eglContext());
                // The sticker render was handed this context's EGL context; making the CIContext's
                // render context current again ensures that later drawing in the chain targets it.
                renderInfo.getCiContext().getRenderContext().makeCurrent();

                if (cmSampleBuffer == null) {
                    return ciImage;
                }
                try {
                    if (cmSampleBuffer.isNewFrame()) {
                        // Waits at most 1000 ms for the new sticker frame; a failure is logged and
                        // the unmodified input is returned.
                        context.getStickerTexture().awaitNewImage(1000);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "apply: stickerContext awaitNewImage error", e);
                    return ciImage;
                }

                textureInfo = cmSampleBuffer.getTextureInfo();
                // The output wraps the sticker renderer's texture, not the cached input texture.
                return new CIImage(textureInfo);
            }

            private TextureInfo convertImageToTexture(CIImage ciImage, RenderInfo renderInfo) {
                // Example: a cached 720x1280 texture and a 1080x1920 frame trigger a release and a
                // new texture; equal sizes reuse it.
                boolean needReCreateTexture =
                        cacheTexture != null && (cacheTexture.width != ciImage.getSize().width
                                || cacheTexture.height != ciImage.getSize().height);
                if (needReCreateTexture) {
                    cacheTexture.release();
                    cacheTexture = null;
                }
                if (cacheTexture == null) {
                    cacheTexture = CIContext.newTextureInfo((int) ciImage.getSize().width,
                            (int) ciImage.getSize().height);
                }
                renderInfo.getCiContext().convertImageToTexture(ciImage, cacheTexture);
                return cacheTexture;
            }

            private void releaseCloneRenderContext() {
                if (cloneStickerContext != null) {
                    // Releases the context before clearing its stickers, then nulls the field so
                    // the next render makes a fresh copy.
                    cloneStickerContext.release();
                    cloneStickerContext.removeAllStickers();
                    cloneStickerContext = null;
                }
            }

            @Override
            public void release() {
                releaseCloneRenderContext();
                // The effect's own context is left alone, because it belongs to the effect and is
                // the source that later filters copy.
                if (stickerContext != null && BigStickerEffect.this.stickerContext != stickerContext) {
                    stickerContext.release();
                    stickerContext = null;
                }
                if (cacheTexture != null) {
                    cacheTexture.release();
                    cacheTexture = null;
                }
            }
        }
    }
}
