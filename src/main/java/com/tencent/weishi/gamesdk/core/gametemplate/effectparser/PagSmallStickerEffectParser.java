/*
 * Adds a small PAG sticker described by an effect value of the form "x|y|file". The first two
 * fields are its top-left position in a 1280x720 layout, and the third is the key used to find its
 * file. The sticker is loaded, centered and normalized as in the overlay parser, scaled by its
 * height over 720, and shown from params.startTime for its own length. Malformed values are logged
 * and skipped, and load failures go to GameTemplateErrorHolder.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavmovie.sticker.TAVMovieSticker;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

class PagSmallStickerEffectParser extends BaseEffectParser {

    private static final String TAG = "SmallStickerEffectParse";

    PagSmallStickerEffectParser(EffectParams videoParams) {
        super(videoParams);
    }

    @Override
    public void parseToMovie(TAVMovie videoTAVMovie) {
        if (TextUtils.isEmpty(params.effectValue)) {
            Log.e(TAG, "parseToMovie: effectValue error");
            return;
        }
        // Fields after the third are ignored.
        String[] effectArr = params.effectValue.split("[|]");
        if (effectArr.length < 3) {
            Log.e(TAG, "parseToMovie: effectValue error");
            return;
        }
        float x, y;
        try {
            x = Float.parseFloat(effectArr[0]);
            // A non-numeric field such as "abc" throws NumberFormatException, which is logged
            // here, and the effect is skipped.
            y = Float.parseFloat(effectArr[1]);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parseToMovie: 解析effectValue错误", e);
            return;
        }
        String path = params.effectAssetsManager
                .getFilePath(effectArr[2]);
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
        // Example: a 360-high sticker gets scale 0.5.
        tavMovieSticker.setScale(
                tavMovieSticker.getSticker().getHeight() * 1.f / 720f);
        tavMovieSticker.setPosition(new PointF(x / 1280f, y / 720f));
        tavMovieSticker.setTimeRange(
                new CMTimeRange(
                        new CMTime(params.startTime * 1.f),
                        new CMTime(tavMovieSticker.getSticker().durationTime() / 1000f / 1000f)
                )
        );
        videoTAVMovie.addStickersObject(tavMovieSticker);
    }

    @Override
    public void parseToMovie(TAVMovie videoTAVMovie, int insertVideoIndex) {

    }
}
