/*
 * Places an animated PAG overlay on the movie. doParseToMovie looks up the file by its key and
 * loads it as a sticker. It converts the given top-left position in a 1280x720 layout into a
 * normalized center point and scales the sticker by its height over 720. The sticker is shown from
 * params.startTime for its own duration. A missing path ends silently, and a load failure is
 * reported.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.graphics.PointF;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavmovie.sticker.TAVMovieSticker;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

class PagOverlayEffectParser extends BaseOverlayEffectParser {

    PagOverlayEffectParser(EffectParams params, String[] paramEffArr) {
        super(params, paramEffArr);
    }

    @Override
    protected void doParseToMovie(TAVMovie videoTAVMovie, float x, float y,
            String keySuffix) {
        String path = params.effectAssetsManager.findImagePath(keySuffix);
        if (path == null) {
            return;
        }
        TAVMovieSticker tavMovieSticker;
        try {
            tavMovieSticker = new TAVMovieSticker(path);
        } catch (Exception e) {
            GameTemplateErrorHolder.onError("素材解析失败：path = " + path, e);
            return;
        }
        x += tavMovieSticker.getSticker().getWidth() / 2.f;
        y += tavMovieSticker.getSticker().getHeight() / 2.f;
        tavMovieSticker.setScale(
                tavMovieSticker.getSticker().getHeight() * 1.f / 720f);
        // Example: x = 100 and y = 20 for a 200x100 sticker give a center of (200, 70), or about
        // (0.156, 0.097).
        tavMovieSticker.setPosition(new PointF(x / 1280f, y / 720f));
        tavMovieSticker.setTimeRange(
                new CMTimeRange(
                        new CMTime(1.f * params.startTime),
                        new CMTime(tavMovieSticker.getSticker().durationTime() / 1000f / 1000f)
                )
        );
        videoTAVMovie.addStickersObject(tavMovieSticker);
    }


}
