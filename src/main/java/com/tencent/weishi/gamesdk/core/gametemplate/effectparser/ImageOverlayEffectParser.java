/*
 * Draws a still image over the movie's frames between the effect's start and end times.
 * doParseToMovie loads the image for a file id from the assets manager. If that works, it
 * registers an ImageOverlayTAVVideoComposition filter on the movie; a load exception is reported
 * to GameTemplateErrorHolder and nothing is added. The composition stores the position in a
 * 720-high layout space. Its Filter scales that position to the real render height on the first
 * frame in range, then composites the same transformed copy over later in-range frames. The
 * end-time clamp writes into the shared EffectParams object.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.graphics.Matrix;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tavkit.ciimage.CIContext;
import com.tencent.tavkit.ciimage.CIImage;
import com.tencent.tavkit.composition.video.RenderInfo;
import com.tencent.tavkit.composition.video.TAVVideoEffect;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

class ImageOverlayEffectParser extends BaseOverlayEffectParser {

    ImageOverlayEffectParser(EffectParams params, String[] paramEffArr) {
        super(params, paramEffArr);
    }

    @Override
    protected void doParseToMovie(TAVMovie movie, float x, float y, String fileId) {
        CIImage imageOverlay = null;
        try {
            imageOverlay = params.effectAssetsManager.getOverlayImage(fileId);
        } catch (Exception e) {
            GameTemplateErrorHolder.onError("素材解析失败：fileId = " + fileId, e);
            return;
        }
        // A null image is skipped silently, unlike an exception, which is reported.
        if (imageOverlay == null) {
            return;
        }
        movie.addFilter(new ImageOverlayTAVVideoComposition(x, y, params, imageOverlay));
    }


    private static class ImageOverlayTAVVideoComposition implements TAVVideoEffect, ITimeFixFilter {

        private static final String TAG = "ImageOverlayTAVVideoCom";
        private final EffectParams params;
        private final CIImage overlay;
        private final float x, y;


        ImageOverlayTAVVideoComposition(float x, float y, EffectParams videoParams,
                CIImage overlay) {
            this.params = videoParams;
            this.overlay = overlay;
            this.x = x;
            // flip to a bottom-left origin on a 720-high canvas
            this.y = 720.0f - y - overlay.getSize().height;
        }

        @Override
        public Filter createFilter() {
            return new MyTAVVideoCompositionEffect();
        }

        @Override
        public void setVideoChannelDuration(float videoChannelDuration) {
            // The clamp only shortens: an endTime of 12 s with a 10 s channel becomes 10, while a
            // 12 s channel leaves it alone.
            if (params.endTime > videoChannelDuration) {
                params.endTime = videoChannelDuration;
            }
        }

        @Override
        public String effectId() {
            return TAG;
        }

        @Override
        public void setMovieDuration(float movieDuration) {

        }

        private class MyTAVVideoCompositionEffect implements Filter {

            private CIImage renderOverlay = null;

            @Override
            public CIImage apply(TAVVideoEffect tavVideoEffect, CIImage ciImage,
                    RenderInfo renderInfo) {
                CMTime time = renderInfo.getTime();
                // Both bounds are inclusive, so frames exactly at startTime or endTime get the
                // overlay.
                if (overlay == null || time.getTimeSeconds() < params.startTime
                        || time.getTimeSeconds() > params.endTime) {
                    return ciImage;
                }
                // The copy is built once per Filter and reused by later frames.
                if (renderOverlay == null) {
                    renderOverlay = overlay.simpleClone();
                    CIContext ciContext = renderInfo.getCiContext();
                    if (ciContext == null) {
                        return ciImage;
                    }
                    // Example: a 1080-high render gives scale 1.5, so a translation of (100, 600)
                    // lands at (150, 900) and the image itself is drawn 1.5 times larger.
                    float scale = ciContext.getRenderContext().height() * 1.0f / 720.0f;
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(x, y);
                    matrix.postScale(scale, scale);
                    renderOverlay.imageByApplyingTransform(matrix);
                }
                return renderOverlay.imageByCompositingOverImage(ciImage);
            }

            @Override
            public void release() {

            }
        }
    }
}
