/*
 * Splits the movie clip holding params.startTime into up to three pieces and plays the middle one,
 * covering startTime to endTime, at the rate parsed from params.effectValue. parseToMovie parses
 * the rate and walks the clips, summing durations to find the one containing startTime. It then
 * records that clip's movie-time start in clipStartTime and calls convertClips, which reads speed
 * and clipStartTime from fields rather than arguments, so both must be set first. The movie is
 * left unchanged when targetClip is null, effectValue is not a number, or the mapped start lies
 * outside the clip's source range.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.util.Log;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tav.decoder.logger.Logger;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.resource.TAVResource;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

import java.util.ArrayList;
import java.util.List;

class SpeedEffectParser extends BaseEffectParser {
    private final String TAG = "ReplayEffectParser@" + Integer.toHexString(hashCode());
    /**
     * Playback rate from effectValue; 2 halves the stretch's playing time, 0.5 doubles it.
     */
    private float speed;
    /**
     * Movie-timeline start of the clip being split, set before each convertClips call.
     */
    private float clipStartTime;

    SpeedEffectParser(EffectParams params) {
        super(params);
    }

    @Override
    public void parseToMovie(TAVMovie tavMovie) {
        if (params.targetClip == null) {
            Log.e(TAG, "parseToMovie: params.targetClip is null !!!");
            return;
        }
        // 特效的值代表的是变速倍数
        speed = 1;
        try {
            speed = Float.parseFloat(params.effectValue);
        } catch (NumberFormatException e) {
            Logger.e(TAG, "parseToMovie: Float.parseFloat(params.effectValue) field", e);
            // A bad rate aborts the whole effect instead of falling back to the default of 1.
            return;
        }

        float currentDuration = 0;
        for (int i = 0; i < tavMovie.getTavClips().size(); i++) {
            TAVClip clip = tavMovie.getTavClips().get(i);
            float clipDuration = (float) clip.getDuration().getTimeSeconds();
            // 找到了对应的视频区间，需要裁剪视频，对【变速】区间设置播放速度
            if (params.startTime >= currentDuration && params.startTime < (currentDuration + clipDuration)) {
                clipStartTime = currentDuration;
                List<TAVClip> speedClips = convertClips(clip);
                if (speedClips != null && !speedClips.isEmpty()) {
                    // The original clip is swapped in place for its pieces.
                    tavMovie.getTavClips().remove(i);
                    tavMovie.getTavClips().addAll(i, speedClips);
                    i += speedClips.size();
                }
            }
            // Advanced by the original clip's duration, not by the scaled pieces' total.
            currentDuration += clipDuration;
        }
    }

    @Override
    public void parseToMovie(TAVMovie tavMovie, int insertIndex) {
    }

    // 根据变速区间，将一个clip切割成两个或者三个clip
    private List<TAVClip> convertClips(TAVClip originClip) {
        CMTime originTargetStartTime = params.targetClip.getResource().getSourceTimeRange().getStart();

        TAVResource resource = originClip.getResource();
        CMTimeRange resourceTimeRange = resource.getSourceTimeRange();
        // The start, taken relative to the clip's place in the movie, is shifted by the target clip's
        // source start: with a source start of 10 s and startTime 3 s in the first clip, the effect
        // starts at 13 s in the resource.
        CMTime effectStartTime = new CMTime(params.startTime - clipStartTime).add(originTargetStartTime);
        CMTime effectDuration = new CMTime(params.endTime - params.startTime);
        if (!resourceTimeRange.containsTime(effectStartTime)) {
            Log.e(TAG, "parseToMovie: resourceTimeRange.containsTime(effectStartTime) is false！！！");
            return null;
        }
        List<TAVClip> result = new ArrayList<>();
        // 变速区间的前半段处理
        CMTime firstPartTime =  effectStartTime.sub(resourceTimeRange.getStart());
        // Lead-in and tail pieces of 1/30 s or less are dropped.
        if (firstPartTime.bigThan(new CMTime(1, 30))) {
            TAVResource firstResource = resource.clone();
            firstResource.setSourceTimeRange(new CMTimeRange(resourceTimeRange.getStart(), firstPartTime));
            TAVClip firstPartClip = originClip.clone();
            firstPartClip.setResource(firstResource);
            result.add(firstPartClip);
        }
        // 【变速区间】中间部分的处理
        TAVResource middleResource = resource.clone();
        middleResource.setSourceTimeRange(new CMTimeRange(effectStartTime, effectDuration));
        // Source time stays effectDuration while playing time becomes effectDuration / speed: with
        // source [10 s, 20 s), startTime 3 s, endTime 5 s, a clip at movie time 0 and speed 2, the
        // middle covers [13 s, 15 s) and plays in 1 s.
        middleResource.setScaledDuration(effectDuration.divide(speed));
        TAVClip middlePartClip = originClip.clone();
        middlePartClip.setResource(middleResource);
        result.add(middlePartClip);
        // 【变速区间】后半部分的处理
        CMTime end = effectStartTime.add(effectDuration);
        CMTime lastPartTime = resourceTimeRange.getEnd().sub(end);
        if (lastPartTime.bigThan(new CMTime(1, 30))) {
            TAVResource lastResource = resource.clone();
            lastResource.setSourceTimeRange(new CMTimeRange(end, lastPartTime));
            TAVClip lastPartClip = originClip.clone();
            lastPartClip.setResource(lastResource);
            result.add(lastPartClip);
        }
        return result;
    }
}
