/*
 * Splits the movie clip that holds params.startTime into pieces so that a stretch of source video
 * plays once and then again: a lead-in before the replay start, the replay stretch itself, and a
 * tail that restarts at the replay start and runs to the resource end. parseToMovie walks the
 * clips, summing their durations to find the one containing startTime, and convertClips maps that
 * time into the clip's source range and builds the cloned pieces. Nothing changes when targetClip
 * is null or the mapped time falls outside the clip's source range.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import android.util.Log;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.resource.TAVResource;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 【 回放】的效果
 * 这里是根据原视频时间轴中的时间，对原视频进行裁剪后，对回放区域添加特效。
 */
class ReplayEffectParser extends BaseEffectParser {
    private final String TAG = "ReplayEffectParser@" + Integer.toHexString(hashCode());

    ReplayEffectParser(EffectParams params) {
        super(params);
    }

    @Override
    public void parseToMovie(TAVMovie tavMovie) {
        if (params.targetClip == null) {
            Log.e(TAG, "parseToMovie: params.targetClip is null !!!");
            return;
        }

        // Running movie-time start of clip i, in seconds, built from the durations of the clips
        // before it.
        float currentDuration = 0;
        for (int i = 0; i < tavMovie.getTavClips().size(); i++) {
            TAVClip clip = tavMovie.getTavClips().get(i);
            float clipDuration = (float) clip.getDuration().getTimeSeconds();
            // 找到了对应的视频区间，需要裁剪视频
            if (params.startTime >= currentDuration && params.startTime < (currentDuration + clipDuration)) {
                List<TAVClip> replayClips = convertClips(clip, currentDuration);
                if (replayClips != null && !replayClips.isEmpty()) {
                    // The original clip is replaced in place by its pieces, keeping the order of
                    // the surrounding clips.
                    tavMovie.getTavClips().remove(i);
                    tavMovie.getTavClips().addAll(i, replayClips);
                    i += replayClips.size();
                }
            }
            // Adds the original clip's duration, not the pieces' total, so currentDuration keeps
            // tracking the movie as it was before the split.
            currentDuration += clipDuration;
        }
    }

    @Override
    public void parseToMovie(TAVMovie tavMovie, int insertIndex) {
    }

    // 根据回放区间，将一个clip切割成两个或者三个clip
    private List<TAVClip> convertClips(TAVClip originClip, float clipStartTime) {
        // startTime, taken relative to the clip's place in the movie, is shifted by the target clip's
        // source start: with a source start of 10 s and startTime 3 s in the first clip, the replay
        // begins at 13 s in the resource.
        CMTime originTargetStartTime = params.targetClip.getResource().getSourceTimeRange().getStart();

        TAVResource resource = originClip.getResource();
        CMTimeRange resourceTimeRange = resource.getSourceTimeRange();
        CMTime replayStartTime = new CMTime(params.startTime - clipStartTime).add(originTargetStartTime);
        CMTime replayDuration = new CMTime(params.endTime - params.startTime);
        // A null return leaves the caller's clip untouched.
        if (!resourceTimeRange.containsTime(replayStartTime)) {
            Log.e(TAG, "parseToMovie: resourceTimeRange.containsTime(replayStartTime) is false！！！");
            return null;
        }
        List<TAVClip> result = new ArrayList<>();
        // 正常回放区间的前半段处理
        CMTime firstPartTime =  replayStartTime.sub(resourceTimeRange.getStart());
        // Pieces of 1/30 s or less are dropped; e.g. with a source range of [10 s, 20 s) and
        // replay start 13 s, the lead-in is [10 s, 13 s), 3 s long.
        if (firstPartTime.bigThan(new CMTime(1, 30))) {
            TAVResource firstResource = resource.clone();
            firstResource.setSourceTimeRange(new CMTimeRange(resourceTimeRange.getStart(), firstPartTime));
            TAVClip firstPartClip = originClip.clone();
            firstPartClip.setResource(firstResource);
            result.add(firstPartClip);
        }
        // 【回放区间】中间部分的处理
        TAVResource middleResource = resource.clone();
        middleResource.setSourceTimeRange(new CMTimeRange(replayStartTime, replayDuration));
        TAVClip middlePartClip = originClip.clone();
        middlePartClip.setResource(middleResource);
        result.add(middlePartClip);
        // 【回放区间】后半部分的处理
        CMTime end = resourceTimeRange.getEnd();
        // The tail starts again at the replay start, not at the replay end, so the replay stretch
        // plays twice: continuing the example with startTime 3 s and endTime 5 s, the middle is
        // [13 s, 15 s) and the tail [13 s, 20 s), giving 3 + 2 + 7 = 12 s in place of 10 s.
        CMTime lastPartTime = end.sub(replayStartTime);
        if (lastPartTime.bigThan(new CMTime(1, 30))) {
            TAVResource lastResource = resource.clone();
            lastResource.setSourceTimeRange(new CMTimeRange(replayStartTime, lastPartTime));
            TAVClip lastPartClip = originClip.clone();
            lastPartClip.setResource(lastResource);
            result.add(lastPartClip);
        }
        return result;
    }
}
