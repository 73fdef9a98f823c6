/*
 * Places a PAG sticker on the movie starting at params.startTime and running for the sticker's own
 * length. A ".mov" value is renamed to ".pag" before the path lookup. A missing path ends
 * silently, and a sticker that fails to load is reported to GameTemplateErrorHolder. Unlike the
 * insertion parser, it adds no clip and leaves params.endTime untouched.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavmovie.sticker.TAVMovieSticker;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

class MovEffectParser extends BaseEffectParser {

    MovEffectParser(EffectParams videoParams) {
        super(videoParams);
    }

    @Override
    public void parseToMovie(TAVMovie videoTAVMovie) {
        String effectValue = params.effectValue;
        if (effectValue.endsWith(".mov")) {
            StringBuilder sb = new StringBuilder(effectValue);
            sb.replace(sb.length() - 3, sb.length(), "pag");
            effectValue = sb.toString();
        }
        String movPath = params.effectAssetsManager.findMovPath(effectValue);
        if (movPath == null) {
            return;
        }

        TAVMovieSticker tavMovieSticker;
        try {
            tavMovieSticker = new TAVMovieSticker(movPath);
        } catch (Exception e) {
            GameTemplateErrorHolder.onError("素材解析失败：path = " + movPath, e);
            return;
        }
        // The duration is durationTime divided by a million; for example, 4,000,000 gives 4
        // seconds.
        CMTimeRange cmTimeRange = new CMTimeRange(new CMTime(1.f * params.startTime),
                new CMTime(tavMovieSticker.getSticker().durationTime() / 1000f / 1000f));
        tavMovieSticker.setTimeRange(cmTimeRange);
        videoTAVMovie.addStickersObject(tavMovieSticker);
    }

    @Override
    public void parseToMovie(TAVMovie videoTAVMovie, int insertVideoIndex) {

    }
}
