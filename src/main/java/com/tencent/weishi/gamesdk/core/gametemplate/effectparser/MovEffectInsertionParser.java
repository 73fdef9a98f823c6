/*
 * Inserts a PAG sticker into a movie and makes room for it on the clip timeline. Both parseToMovie
 * overloads call getInsertClipTimeRange, which resolves the sticker file, adds the sticker
 * starting at params.startTime, sets params.endTime from its length and returns its time range.
 * The overloads then append or insert a TAVClip of that duration into the movie's clip list. When
 * the range is null, no clip is added.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.util.Log;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavmovie.sticker.TAVMovieSticker;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

import java.util.List;

public class MovEffectInsertionParser extends BaseEffectParser {

    public MovEffectInsertionParser(EffectParams params) {
        super(params);
    }

    @Override
    public void parseToMovie(TAVMovie videoTAVMovie) {
        CMTimeRange range = getInsertClipTimeRange(videoTAVMovie);
        if (range != null) {
            List<TAVClip> tavClips = videoTAVMovie.getTavClips();
            if (tavClips != null) {
                // This runs only after the sticker has already been added; if the clip list is
                // null, the sticker stays but no clip is added.
                tavClips.add(new TAVClip(range.getDuration(), true));
            }
        }

    }

    private CMTimeRange getInsertClipTimeRange(TAVMovie videoTAVMovie) {
        String effectValue = params.effectValue;
        // Swaps the last three characters, so "intro.mov" becomes "intro.pag".
        if (effectValue.endsWith(".mov")) {
            StringBuilder sb = new StringBuilder(effectValue);
            sb.replace(sb.length() - 3, sb.length(), "pag");
            effectValue = sb.toString();
        }
        Log.i("aaaaaa", "MovEffectInsertionParser parseToMovie  = " + effectValue);
        // Any other extension ends the insertion with no sticker and no clip.
        if (!effectValue.endsWith(".pag")) {
            return null;
        }
        String movPath = params.effectAssetsManager.findMovPath(effectValue);
        if (movPath == null) {
            return null;
        }
        Log.i("aaaaaa", "MovEffectInsertionParser parseToMovie movPath  = " + movPath);
        TAVMovieSticker tavMovieSticker;
        try {
            tavMovieSticker = new TAVMovieSticker(movPath);
        } catch (Exception e) {
            GameTemplateErrorHolder.onError("insertMovieClip 素材解析失败：path = " + movPath, e);
            return null;
        }
        // durationTime is divided by a million to get seconds: startTime 3 with 2,500,000 gives
        // endTime 5.5.
        params.endTime = params.startTime + tavMovieSticker.getSticker().durationTime() / 1000f / 1000f;
        Log.i("aaaaaa",
                "MovEffectInsertionParser parseToMovie startTime  = " + params.startTime + " duration = "
                        + tavMovieSticker.getSticker().durationTime());
        CMTimeRange cmTimeRange = new CMTimeRange(new CMTime(params.startTime),
                new CMTime(tavMovieSticker.getSticker().durationTime() / 1000f / 1000f));
        tavMovieSticker.setTimeRange(cmTimeRange);
        videoTAVMovie.addStickersObject(tavMovieSticker);

        return cmTimeRange;
    }

    @Override
    public void parseToMovie(TAVMovie videoTAVMovie, int insertIndex) {
        CMTimeRange range = getInsertClipTimeRange(videoTAVMovie);
        if (range != null) {
            List<TAVClip> tavClips = videoTAVMovie.getTavClips();
            if (tavClips != null) {
                // List.add throws IndexOutOfBoundsException when insertIndex is negative or larger
                // than the list size.
                tavClips.add(insertIndex, new TAVClip(range.getDuration(), true));
            }
        }
    }
}
