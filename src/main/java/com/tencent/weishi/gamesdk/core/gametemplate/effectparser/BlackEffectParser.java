/*
 * Attaches a time-limited video effect to every clip the movie holds when parseToMovie runs. For
 * each rendered frame inside params.startTime..params.endTime, the effect computes a progress from
 * 0 to 1, copies the frame into a texture and runs BlackFilter into a second texture, which
 * becomes the output image. Frames outside that window pass through untouched. The textures and
 * the filter are created on the first frame that needs them and kept until release.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import com.tencent.tav.coremedia.TextureInfo;
import com.tencent.tavkit.ciimage.CIContext;
import com.tencent.tavkit.ciimage.CIImage;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.video.RenderInfo;
import com.tencent.tavkit.composition.video.TAVVideoEffect;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

class BlackEffectParser extends BaseEffectParser {
    BlackEffectParser(EffectParams params) {
        super(params);
    }

    @Override
    public void parseToMovie(TAVMovie movie) {
        // Clips added to the movie after this call don't get the effect.
        for (TAVClip clip : movie.getTavClips()) {
            clip.getVideoConfiguration().addEffect(new BlackVideoComposition(this.params));
        }
    }

    @Override
    public void parseToMovie(TAVMovie movie, int layerIndex) {

    }

    private static class BlackVideoComposition implements TAVVideoEffect {
        private static final String TAG = "BlackVideoComposition";
        private EffectParams params;

        public BlackVideoComposition(EffectParams params) {
            this.params = params;
        }

        @Override
        public Filter createFilter() {
            return new MyTAVVideoCompositionEffect();
        }

        @Override
        public String effectId() {
            return TAG;
        }

        /**
         * Per-filter render state: blackFilter, outputTexture and resultTexture are reused across
         * frames and freed together by release.
         */
        private class MyTAVVideoCompositionEffect implements Filter {
            private BlackFilter blackFilter;
            private TextureInfo outputTexture;
            private TextureInfo resultTexture;

            @Override
            public CIImage apply(TAVVideoEffect videoComposition, CIImage image, RenderInfo renderInfo) {
                final float time = renderInfo.getTime().getTimeSeconds();
                // Both bounds are inclusive, so frames at exactly startTime and endTime are
                // processed.
                if (time < params.startTime) {
                    return image;
                }
                if (time > params.endTime) {
                    return image;
                }
                // Example: startTime 2, endTime 4 and a frame at 3 seconds give a progress of 0.5.
                float progress = (time - params.startTime) / (params.endTime - params.startTime);
                return blackImage(renderInfo, image, progress);
            }

            private CIImage blackImage(RenderInfo renderInfo, CIImage image, float progress) {
                if (blackFilter == null) {
                    blackFilter = new BlackFilter();
                }

                int width = (int) image.getSize().width;
                int height = (int) image.getSize().height;

                // Each texture takes the size of the first frame seen after it was created or
                // released, and a released texture is replaced.
                if (outputTexture == null || outputTexture.isReleased()) {
                    outputTexture = CIContext.newTextureInfo(width, height);
                }

                if (resultTexture == null || resultTexture.isReleased()) {
                    resultTexture = CIContext.newTextureInfo(width, height);
                }


                // The input image is rendered into resultTexture, which the filter reads as its
                // source.
                renderInfo.getCiContext().convertImageToTexture(image, resultTexture);

                blackFilter.setRendererWidth(width);
                blackFilter.setRendererHeight(height);

                blackFilter.setOutputTextureInfo(outputTexture);
                blackFilter.applyFilter(resultTexture, null, null, progress, null);

                // The returned image wraps the reused outputTexture, so the next frame's render
                // overwrites it.
                return new CIImage(outputTexture);
            }

            @Override
            public void release() {
                releaseTexture();
                if (blackFilter != null) {
                    blackFilter.release();
                    blackFilter = null;
                }
            }

            private void releaseTexture() {
                if (outputTexture != null) {
                    outputTexture.release();
                    outputTexture = null;
                }
                if (resultTexture != null) {
                    resultTexture.release();
                    resultTexture = null;
                }
            }
        }
    }
}
