/*
 * Looks up an audio asset named by params.effectValue and adds it to the movie as background music
 * starting at params.startTime. If the lookup returns null or the track can't be built, the movie
 * is left unchanged, and the layer-index overload does nothing.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavmovie.base.TAVMovieClip;
import com.tencent.tavmovie.resource.TAVMovieTrackResource;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

class AudioEffectParser extends BaseEffectParser {
    public AudioEffectParser(EffectParams params) {
        super(params);
    }

    @Override
    public void parseToMovie(TAVMovie movie) {
        TAVMovieClip clip = new TAVMovieClip();
        String effectValue = this.params.effectValue;
        String path = this.params.effectAssetsManager.findAudioPath(effectValue);
        if (path == null) {
            return;
        }
        TAVMovieTrackResource audioResource;
        try {
             audioResource = new TAVMovieTrackResource(path);
        } catch (Exception e) {
            // The failure is reported through GameTemplateErrorHolder and the effect is skipped
            // rather than thrown.
            GameTemplateErrorHolder.onError("素材解析失败：" + "path = " + path, e);
            return;
        }

        clip.setResource(audioResource);
        // Only the start is set here, and the track is not trimmed to a time range.
        clip.setStartTime(new CMTime(this.params.startTime * 1.0f));
        movie.addBackgroundMusic(clip);
    }

    @Override
    public void parseToMovie(TAVMovie movie, int layerIndex) {

    }
}
