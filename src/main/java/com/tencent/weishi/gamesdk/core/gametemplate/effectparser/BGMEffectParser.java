/*
 * Adds one background-music track chosen from several candidate names: params.effectValue is split
 * on '|' and the pieces go to findBGMPath, which returns the path to use. The track starts at the
 * beginning of the movie, and the layer-index overload does nothing.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.text.TextUtils;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavmovie.base.TAVMovieClip;
import com.tencent.tavmovie.resource.TAVMovieTrackResource;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

class BGMEffectParser extends BaseEffectParser {
    public BGMEffectParser(EffectParams params) {
        super(params);
    }

    @Override
    public void parseToMovie(TAVMovie movie) {
        final TAVMovieClip clip = new TAVMovieClip();
        // The character class makes '|' a literal, so "a|b" yields "a" and "b".
        String[] names = params.effectValue.split("[|]");
        String path = params.effectAssetsManager.findBGMPath(names);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        TAVMovieTrackResource bgm;
        try {
             bgm = new TAVMovieTrackResource(path);
        } catch (Exception e) {
            GameTemplateErrorHolder.onError("素材解析失败：" + "path = " + path, e);
            return;
        }

        // With a target duration, the music is cut to run from zero to that length; without one,
        // the whole file is used.
        if (params.targetMovieDuration != null) {
            bgm.setTimeRange(new CMTimeRange(CMTime.CMTimeZero, params.targetMovieDuration));
        }
        clip.setResource(bgm);
        movie.addBackgroundMusic(clip);
    }

    @Override
    public void parseToMovie(TAVMovie movie, int layerIndex) {

    }
}
