package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

import com.google.gson.annotations.Expose;
import com.tencent.tav.asset.URLAsset;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.model.TAVVideoConfiguration;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectAssetsManager;
import com.tencent.weishi.gamesdk.core.gametemplate.model.VideoAssetsManager;

import java.util.List;

/**
 * 视频片段：录像中 startTime 到 stopTime（ms）的一段，realStartTime 为录像实际开始的时间，
 * anchors 为片段内的奇点。
 */
public class Fragment {
    @Expose
    private long startTime;
    @Expose
    private long realStartTime;
    @Expose
    private long stopTime;
    @Expose
    private String fileId;
    @Expose
    private List<Anchor> anchors;

    public long getStartTime() {
        return startTime;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public List<Anchor> getAnchors() {
        return anchors;
    }

    /**
     * Adds the fragment's clip to the movie: from fragmentStartTime in the recording, lasting
     * stopTime - startTime, tagged with its fragment index.
     */
    public TAVClip parseToMovie(TAVMovie movie, int fragmentIndex, CMTime fragmentStartTime,
            VideoAssetsManager videoAssetsManager, EffectAssetsManager effectAssetsManager, float videoVolume) {
        TAVClip clip = new TAVClip(new URLAsset(videoAssetsManager.findVideoPath(fileId)));
        clip.getResource().setSourceTimeRange(
                new CMTimeRange(fragmentStartTime, new CMTime((stopTime - startTime) / 1000f)));
        clip.getVideoConfiguration().setContentMode(TAVVideoConfiguration.TAVVideoConfigurationContentMode.aspectFill);
        clip.getAudioConfiguration().setVolume(videoVolume);
        clip.putExtraTrackInfo("video_fragment_index", fragmentIndex);
        movie.addTavClip(clip);
        return clip;
    }
}
