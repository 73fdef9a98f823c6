/*
 * Applies a freeze-frame effect to one clip of a movie by replacing params.targetClip with up to
 * three clones. The first clone plays the source before the freeze point. The second holds a
 * single 1/600-second frame, stretched to endTime - startTime. The third plays the rest of the
 * source. convertClip builds the list and removes the target from the movie. The two parseToMovie
 * overloads then either append the new clips or insert them at a given position.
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

class FreezeEffectParser extends BaseEffectParser {
    /**
     * The hex hash code tells apart the logs of separate parser instances.
     */
    private final String TAG = "FreezeEffectParser@" + Integer.toHexString(hashCode());


    FreezeEffectParser(EffectParams params) {
        super(params);
    }

    @Override
    public void parseToMovie(TAVMovie tavMovie) {
        List<TAVClip> resultClipList = convertClip(tavMovie);
        if (resultClipList != null && resultClipList.size() > 0) {
            tavMovie.getTavClips().addAll(resultClipList);
        }
    }

    /**
     * Returns null, leaving the movie untouched, if the target is missing or the freeze point lies
     * outside the source range. Otherwise it has already removed the target by the time it
     * returns.
     */
    private List<TAVClip> convertClip(TAVMovie tavMovie) {
        if (params.targetClip == null) {
            Log.e(TAG, "parseToMovie: params.targetClip is null !!!");
            return null;
        }
        // 顶帧功能其实就是把当前这个clip的片段分成3段，其中第二段是一帧画面，时长被拉伸为params.endTime - params.startTime
//                未做顶帧：
//                  ---------------------------------------------------------
//                  |                                                       |
//                  |                  video clip                           |
//                  ---------------------------------------------------------
//                做完顶帧：
//                  -------------------------------------------------------------------------------------------
//                  |              |                                 |                                        |
//                  |              |      freeze image               |                                        |
//                  |              |                                 |                                        |
//                  |   split 1    ----------------------------------         split 2                        |
//                  |              |                                 |                                        |
//                  |              |                                 |                                        |
//                  ---------------- ---------------------------------------------------------------------------

        TAVResource resource = params.targetClip.getResource();
        CMTimeRange resourceTimeRange = resource.getSourceTimeRange();
        // startTime is measured from the start of the resource's source range. With source [2, 12)
        // and startTime 3, the freeze point is 5.
        CMTime currentTime = new CMTime(params.startTime).add(resourceTimeRange.getStart());

        if (!resourceTimeRange.containsTime(currentTime)) {
            Log.e(TAG, "parseToMovie: resourceTimeRange.containsTime(freezeTime) is false！！！");
            return null;
        }

        List<TAVClip> resultClipList = new ArrayList<>();
        // This is just startTime again. In the example it is 3, so split 1 covers source [2, 5).
        CMTime leftTime = currentTime.sub(resourceTimeRange.getStart());
        // One tick at timescale 600. It is both the length of the frozen source frame and the
        // minimum length a side piece needs to be kept.
        CMTime millTime = new CMTime(1L, 600);

        // A freeze point within one tick of the source start drops split 1, so no near-empty clip
        // is produced.
        if (leftTime.bigThan(millTime)) { // 切第一个视频片段
            TAVResource splitResource1 = resource.clone();
            CMTimeRange splitTimeRange1 = new CMTimeRange(resourceTimeRange.getStart(), leftTime);
            splitResource1.setSourceTimeRange(splitTimeRange1);
            TAVClip clip1 = params.targetClip.clone();
            clip1.setResource(splitResource1);
            resultClipList.add(clip1);
        }

        // 切第二个视频片段
        TAVResource splitResource2 = resource.clone();
        CMTimeRange splitTimeRange2 = new CMTimeRange(currentTime, millTime);
        splitResource2.setSourceTimeRange(splitTimeRange2);
        // Stretches the one-tick frame to play for endTime - startTime. In the example, endTime 7
        // makes the frame hold for 4.
        splitResource2.setScaledDuration(new CMTime(params.endTime - params.startTime));


        TAVClip clip2 = params.targetClip.clone();
        clip2.setResource(splitResource2);
        resultClipList.add(clip2);


        // 切第三个视频片段
        CMTime leftTimeAfterClip = currentTime.add(millTime);
        // In the example this is 12 - (5 + 1/600), so split 3 covers the rest of the source after
        // the frozen tick.
        CMTime rightTime = resourceTimeRange.getEnd().sub(leftTimeAfterClip);

        if (rightTime.bigThan(millTime)) {
            TAVResource splitResource3 = resource.clone();
            CMTimeRange splitTimeRange3 = new CMTimeRange(leftTimeAfterClip, rightTime);
            splitResource3.setSourceTimeRange(splitTimeRange3);
            TAVClip clip3 = params.targetClip.clone();
            clip3.setResource(splitResource3);
            resultClipList.add(clip3);
        }

        // The target is removed even when it is missing from the list. In that case only a log is
        // written, and the clips are still returned and added.
        if (!tavMovie.getTavClips().remove(params.targetClip)) {
            Log.e(TAG, "parseToMovie: 异常，movie片段没有包含特效的targetMovieClip");
        }

        return resultClipList;
    }

    @Override
    public void parseToMovie(TAVMovie tavMovie, int index) {
        List<TAVClip> resultClipList = convertClip(tavMovie);
        if (resultClipList != null && resultClipList.size() > 0) {
            tavMovie.getTavClips().addAll(index, resultClipList);
        }
    }
}
