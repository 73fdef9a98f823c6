/*
 * Adds a time-limited zoom to the whole movie as a video filter instead of by splitting clips.
 * parseToMovie registers one ZoomVideoComposition built from the shared params. For each rendered
 * frame whose time lies between startTime and endTime, its filter computes how far through that
 * window the frame is and scales the image about its center by a factor interpolated from
 * effectValue. Frames outside the window pass through unchanged, and canvas images are first
 * rendered into a texture the filter keeps and reuses until release.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.graphics.Matrix;
import android.util.Log;

import com.tencent.tav.coremedia.CGSize;
import com.tencent.tav.coremedia.TextureInfo;
import com.tencent.tavkit.ciimage.CIContext;
import com.tencent.tavkit.ciimage.CIImage;
import com.tencent.tavkit.composition.video.RenderInfo;
import com.tencent.tavkit.composition.video.TAVVideoEffect;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

class ZoomEffectParser extends BaseEffectParser {

    public ZoomEffectParser(EffectParams params) {
        super(params);
    }

    @Override
    public void parseToMovie(TAVMovie tavMovie) {
        ZoomVideoComposition zoomVideoComposition = new ZoomVideoComposition(params);
        tavMovie.addFilter(zoomVideoComposition);
    }

    @Override
    public void parseToMovie(TAVMovie tavMovie, int insertIndex) {
    }

    private static class ZoomVideoComposition implements TAVVideoEffect {

        private static final String TAG = "BlowUpVideoComposition";
        private EffectParams params;
        /**
         * Holds one output texture per filter instance; it is created lazily on the first canvas
         * frame and freed by release.
         */
        private class ZoomVideoCompositionEffect implements Filter {
            private TextureInfo destTexture;

            @Override
            public CIImage apply(TAVVideoEffect videoEffect, CIImage sourceImage, RenderInfo renderInfo) {
                double seconds = renderInfo.getTime().getTimeSeconds();
                if (seconds >= params.startTime && seconds <= params.endTime) {
                    // Progress runs from 0 at startTime to 1 at endTime; with a 2 s to 4 s window,
                    // a frame at 3 s gets 0.5.
                    return zoomImage(renderInfo, sourceImage, (float) (seconds - params.startTime) / (params.endTime - params.startTime));
                }
                return sourceImage;
            }

            private CIImage zoomImage(RenderInfo renderInfo, CIImage sourceImage, float progress) {
                // Non-canvas images take the transform directly; canvas images must be drawn into
                // a texture first.
                if (!sourceImage.isCanvasImage()) {
                    doZoomImage(sourceImage, progress);
                    return sourceImage;
                }
                return convertCanvasToImage(renderInfo, sourceImage, progress);
            }

            private CIImage convertCanvasToImage(RenderInfo renderInfo, CIImage sourceImage, float progress) {
                if (destTexture == null) {
                    CGSize size = sourceImage.getSize();
                    // The render context is made current before allocating the texture, which is
                    // sized from the first canvas frame and reused for later ones.
                    renderInfo.getCiContext().getRenderContext().makeCurrent();
                    destTexture = CIContext.newTextureInfo((int) size.width, (int) size.height);
                }
                renderInfo.getCiContext().convertImageToTexture(sourceImage, destTexture);
                CIImage textureImage = new CIImage(destTexture);
                doZoomImage(textureImage, progress);
                return textureImage;
            }

            private void doZoomImage(CIImage sourceImage, float progress) {
                Matrix matrix = new Matrix();
                float scale = getScaleValue(params.effectValue, progress);
                matrix.postScale(scale, scale);
                CGSize size = sourceImage.getSize();
                // Shifts the scaled image back by half its growth so it stays centered: width 960
                // at scale 1.1 grows by 96, giving offsetX -48.
                float offsetX = -(size.width * scale - size.width) / 2;
                float offsetY = -(size.height * scale - size.height) / 2;
                matrix.postTranslate(offsetX, offsetY);
                sourceImage.imageByApplyingTransform(matrix);
            }

            @Override
            public void release() {
                if (destTexture != null) {
                    destTexture.release();
                    destTexture = null;
                }
            }
        }

        public ZoomVideoComposition(EffectParams params) {
            this.params = params;
        }

        @Override
        public String effectId() {
            return TAG;
        }

        @Override
        public Filter createFilter() {
            return new ZoomVideoCompositionEffect();
        }

        private float getScaleValue(String effectValue, float progress) {
            // effectValue 格式："1|0.1" 代表从 1倍 缩放到 1.1倍.
            float current = 1;
            try {
                // split takes a regex, and a bare | would be alternation, so it is wrapped in a
                // character class.
                String[] values = effectValue.split("[|]");
                float start = Float.valueOf(values[0]);
                float step = Float.valueOf(values[1]);
                current = start + step * progress;
            } catch (Exception e) {
                Log.e(TAG, "getScaleValue: 数值解析异常", e);
            }
            // The result never drops below 1, so this effect only enlarges; "1|0.1" at progress
            // 0.5 gives 1.05.
            return current >= 1 ? current : 1;
        }
    }
}
