/*
 * Builds a TAVMovie from the first story of this Gson-exposed video description. The shown code
 * builds it in four stages. First, each fragment becomes a clip, and its start, event and end
 * points become anchors numbered from 1. Next, effects whose start anchor matches are applied:
 * freeze, replay, speed and outside-mov effects change timing and record the extra seconds they
 * add per fragment in timeEffectExtraInfo. Then the remaining effects are placed as static
 * effects, shifted by that recorded time. Finally, effects are trimmed to the content length, an
 * end sticker with a matching clip is appended and background music fades out; asset managers and
 * offsets must be set before parseToMovie.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tav.decoder.logger.Logger;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.model.TAVAudioConfiguration;
import com.tencent.tavkit.composition.video.TAVVideoEffect;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavmovie.base.TAVMovieClip;
import com.tencent.tavmovie.sticker.TAVMovieSticker;
import com.tencent.tavsticker.utils.CollectionUtil;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.Utils;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.EffectParserFactory;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.ITimeFixFilter;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectAssetsManager;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;
import com.tencent.weishi.gamesdk.core.gametemplate.model.VideoAssetsManager;
import com.tencent.weishi.gamesdk.core.gametemplate.model.VideoCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 视频总信息=视频基础信息+一个或多个视频fragment
 */
public class VideoAllInfo {

    public static final String TAG = "VideoAllInfo";

    // 定义开始的奇点索引值
    private static final int ANCHOR_START_INDEX = 1;

    // 视频片段
    private List<Fragment> videoFragments;
    // 生成的movie时传入的视频素材
    private List<TAVClip> videoClips;
    // 奇点信息数组
    List<AnchorWrapper> anchorWrappers;
    // 效果素材
    private EffectAssetsManager effectAssetsManager;
    // 视频素材
    private VideoAssetsManager videoAssetsManager;

    // 时间类效果的extra信息，按片段索引分组
    private Map<Integer, Map<String, TimeEffectExtraInfo>> timeEffectExtraInfo = new HashMap<>();
    // 每段Story视频数据
    @Expose
    private List<VideoStoryInfo> storyVideoInfos;
    // 当前视频的user信息
    @Expose
    private GameUserInfo userInfo;
    // 游戏相关信息
    @Expose
    private GameBaseInfo gameInfo;
    //视频壳子相关设置
    @Expose
    private VideoRecordSetting recordSetting;
    // 当前任务ID
    @Expose
    private String taskId;

    /**
     * Per-fragment offsets in milliseconds, indexed like videoFragments; a null array or a missing
     * entry counts as 0.
     */
    private long[] fragmentOffsetTimeMs;

    public List<VideoStoryInfo> getStoryVideoInfos() {
        return storyVideoInfos;
    }

    public void setStoryVideoInfos(List<VideoStoryInfo> storyVideoInfos) {
        this.storyVideoInfos = storyVideoInfos;
    }

    public GameUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(GameUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public GameBaseInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameBaseInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public VideoRecordSetting getRecordSetting() {
        return recordSetting;
    }

    public void setRecordSetting(VideoRecordSetting recordSetting) {
        this.recordSetting = recordSetting;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setFragmentOffsetTimeMs(long[] fragmentOffsetTimeMs) {
        this.fragmentOffsetTimeMs = fragmentOffsetTimeMs;
    }

    public void setVideoAssetsManager(VideoAssetsManager videoAssetsManager) {
        this.videoAssetsManager = videoAssetsManager;
    }

    public void setEffectAssetsManager(EffectAssetsManager effectAssetsManager) {
        this.effectAssetsManager = effectAssetsManager;
    }

    /**
     * Only index 0 is used; a null or empty story list gives null, which parseToMovie reports as
     * an error.
     */
    private VideoStoryInfo getFirstStory(){
        if (storyVideoInfos != null && storyVideoInfos.size()>0){
            return storyVideoInfos.get(0);
        } else {
            return null;
        }
    }

    /**
     * 解析当前视频信息到TAVMovie
     */
    public void parseToMovie(String storyEffectId, TAVMovie movie) {
        // Any stories after the first are ignored.
        VideoStoryInfo videoStoryInfo = getFirstStory();
        if (videoStoryInfo == null) {
            GameTemplateErrorHolder.onError("videoStoryInfo is null");
            return;
        }
        videoFragments = videoStoryInfo.getFragments();
        if (videoFragments == null || videoFragments.isEmpty()) {
            GameTemplateErrorHolder.onError("videoFragments is null");
            return;
        }
        // Recreated on each call and filled by parseFragment in fragment order, so
        // videoClips.get(i) is the clip of fragment i; getClipIndex relies on this.
        videoClips = new ArrayList<>();
        anchorWrappers = parseFragment(movie);

        if (videoClips != null && anchorWrappers != null) {
            //奇点相关的动态效果
            List<Effect> timeMagicEffects = parseDynamicEffectAnchor(movie, videoStoryInfo, storyEffectId);
            //其余的静态效果
            parseStaticEffectAnchor(timeMagicEffects, movie);

            //修正效果时长，添加片尾并淡出背景音乐
            CMTime movieDuration = getMovieEndTime(movie);
            // The duration is measured before the end clip is added, so effects are trimmed to
            // content length and the end sticker starts right after the content.
            fixEffectsDuration(movie, movieDuration);
            CMTime endPagDuration = addVideoEndPag(movie, movieDuration);
            // Needs both lengths: music is cut to content plus end clip, and the fade starts where
            // the content ends.
            bgmFadeOut(movie, movieDuration, endPagDuration);
        }
    }

    private void bgmFadeOut(TAVMovie movie, CMTime movieDuration,
                            CMTime endPagDuration) {
        List<TAVMovieClip> bgms = movie.getBackgroundMusics();
        if (bgms != null) {
            for (TAVMovieClip audio : bgms) {
                CMTimeRange bgmRange = audio.getResource().getTimeRange();
                // endPagDuration is the end clip duration, so music is trimmed to the content plus
                // the end clip, e.g. 20 s + 3 s gives 23 s. The range plays from the movie's start,
                // so its duration, not its end in the source, is set against that length.
                CMTime bgmEnd = movieDuration.add(endPagDuration);
                if (bgmRange.getDuration().bigThan(bgmEnd)) {
                    CMTimeRange timeRange = new CMTimeRange(bgmRange.getStart(), bgmEnd);
                    audio.getResource().setTimeRange(timeRange);
                }
                // The fade always lasts 3 s from the end of the content, taking volume from 1 to
                // 0, whatever the end clip's length.
                CMTimeRange timeRange = new CMTimeRange(movieDuration, new CMTime(3.0F));
                TAVAudioConfiguration.VolumeEdge endVolumeEdge = new TAVAudioConfiguration.VolumeEdge(timeRange, 1F, 0F);
                audio.getAudioConfiguration().setEndVolumeEdge(endVolumeEdge);
            }
        }
    }

    /**
     * 解析每段视频数据
     */
    private List<AnchorWrapper> parseFragment(TAVMovie movie) {
        // Anchors are numbered across all fragments in one run. For example, fragment 0 with two
        // events gets start 1, events 2 and 3, and end 4, and fragment 1 with no events gets start
        // 5 and end 6. Effects refer to these numbers through their start and stop indexes.
        int anchorIndex = ANCHOR_START_INDEX;
        List<AnchorWrapper> anchorWrappers = new ArrayList<>();
        for (int i = 0; i < videoFragments.size(); i++) {
            int tavMovieVideoClipIndex = i + 0;
            Fragment fragment = videoFragments.get(i);
            // Milliseconds; divided by 1000 below, so all anchor times are in seconds.
            long startTime = computeFragmentStartTime(i, fragment);

            // 类型0：片段起点
            AnchorWrapper startAnchorWrapper = createAnchorWrapper(anchorIndex, tavMovieVideoClipIndex, 0.0f, startTime / 1000f, 0);
            anchorWrappers.add(startAnchorWrapper);

            // The clip is created before the event anchors, but the anchors only store the
            // fragment index, not the clip.
            TAVClip tavClip = fragment.parseToMovie(movie, tavMovieVideoClipIndex,new CMTime(startTime/1000f), videoAssetsManager, effectAssetsManager, 1f);
            videoClips.add(tavClip);
            anchorIndex += 1;
            for (Anchor anchor : fragment.getAnchors()) {
                // 类型2：片段内的奇点
                AnchorWrapper anchorWrapper = createAnchorWrapper(anchorIndex, tavMovieVideoClipIndex, (anchor.getEventTime() - fragment.getStartTime()) / 1000f, startTime / 1000f, 2);
                anchorWrappers.add(anchorWrapper);
                anchorIndex += 1;
            }
            // 类型1：片段终点
            AnchorWrapper endAnchorWrapper = createAnchorWrapper(anchorIndex, tavMovieVideoClipIndex, (fragment.getStopTime() - fragment.getStartTime()) / 1000f, startTime / 1000f, 1);
            anchorWrappers.add(endAnchorWrapper);
            anchorIndex += 1;
        }
        return anchorWrappers;
    }

    /**
     * Example: start 5000, real start 4000 and offset 1000 give 5000 + 1000 - 4000 = 2000 ms.
     */
    private long computeFragmentStartTime(int index, Fragment fragment) {
        long startTime = fragment.getStartTime();
        long realStartTime = fragment.getRealStartTime();
        long offsetTime = fragmentOffsetTimeMs != null && fragmentOffsetTimeMs.length > index ?
                fragmentOffsetTimeMs[index] : 0;

        startTime = startTime + offsetTime - realStartTime;
        return startTime;
    }

    /**
     * Returns the first collection whose story effect id equals the id from Utils.getRealEffectId.
     * It returns null when the list is empty, the id is empty or nothing matches, and
     * parseDynamicEffect then returns null for every anchor.
     */
    private EffectCollection getEffectCollection(VideoStoryInfo videoStoryInfo, String effectId) {
        List<EffectCollection> effectCollections = videoStoryInfo.getEffectCollections();
        if (CollectionUtil.isEmptyCollection(effectCollections) || TextUtils.isEmpty(effectId)) {
            return null;
        }
        for (EffectCollection effectCollection : effectCollections) {
            if (effectCollection.getStoryEffectId() == Utils.getRealEffectId(effectId)) {
                return effectCollection;
            }
        }
        return null;
    }

    /**
     * 解析动态动画效果，动态动画效果有奇点逻辑
     */
    private List<Effect> parseDynamicEffectAnchor(TAVMovie movie, VideoStoryInfo videoStoryInfo, String storyEffectId) {
        EffectCollection effectCollection = getEffectCollection(videoStoryInfo, storyEffectId);
        List<Effect> timeMagicCards = null;
        if (effectCollection != null && effectCollection instanceof EffectCollection) {
            timeMagicCards = effectCollection.getEffects();
        }

        //处理的动态效果，比如回放慢动作等
        List<Effect> timeMagicEffects = new ArrayList<>();
        // Anchors are visited in index order, so a freeze at an earlier anchor is recorded before
        // later anchors of the same fragment read their extra time.
        for (int i = 0; i < anchorWrappers.size(); i++) {
            AnchorWrapper anchorWrapper = anchorWrappers.get(i);
            List<Effect> timeEffect = parseDynamicEffect(movie, timeMagicCards, anchorWrapper);
            // A result is skipped only when every effect in it is already collected; the same card
            // can be returned for several anchors.
            if (timeEffect != null && timeEffect.size() > 0 && !timeMagicEffects.containsAll(timeEffect)) {
                timeMagicEffects.addAll(timeEffect);
            }
        }
        return timeMagicEffects;
    }

    /**
     * 动态效果的站位tavclip的索引
     */
    private int getClipIndex(TAVMovie movie, AnchorWrapper anchorWrapper) {
        // Returns -1 when the movie or the fragment clips are missing, or when no movie clip
        // carries the anchor's fragment tag. A -1 makes getMovieEndTime return zero.
        int index = -1;
        if (movie == null || videoClips == null || videoClips.size() <= 0) {
            return index;
        }
        TAVClip anchorClip = videoClips.get(anchorWrapper.tavMovieVideoClipIndex);
        List<TAVClip> tavClips = movie.getTavClips();
        if (CollectionUtil.isEmptyCollection(tavClips)) {
            return index;
        }
        int count = 0;
        // The anchor's clip must carry the "video_fragment_index" extra, otherwise unboxing the
        // null throws NullPointerException. The clip is found by this tag, not by the fragment
        // index, because its position in the movie's clip list is matched by search.
        int videoFragmentIndex = (Integer) anchorClip.getExtraTrackInfo("video_fragment_index");
        for (TAVClip clip : tavClips) {
            Object trackInfo = clip.getExtraTrackInfo("video_fragment_index");
            if (trackInfo != null && (Integer) trackInfo == videoFragmentIndex) {
                index = count;
                // 片段终点(类型1)对应其后的一个片段
                if (anchorWrapper.anchorType != 0 && anchorWrapper.anchorType != 2) {
                    // For example, if fragment 2's clip is found at position 3, its end anchor
                    // maps to position 4.
                    index += 1;
                }
                return index;
            }
            count += 1;
        }
        return index;
    }

    private CMTime getMovieEndTime(TAVMovie movie) {
        // Sums every clip currently in the movie, so the result grows once the end clip is added.
        return getMovieEndTime(movie, movie.getTavClips().size());
    }

    /**
     * 获取tavmovie到指定片段的时间总和，片段的索引从0开始
     */
    private CMTime getMovieEndTime(TAVMovie movie, int clipIndex) {
        // Sums durations of clips 0 up to clipIndex-1, e.g. clips of 4, 3 and 5 s with clipIndex 2
        // give 7 s.
        CMTime totalTime = CMTime.CMTimeZero;
        if (movie == null || movie.getTavClips() == null) {
            return totalTime;
        }
        // An index past the end is clamped to the whole movie; a negative index leaves the loop
        // empty and yields zero.
        if (clipIndex > movie.getTavClips().size()) {
            clipIndex = movie.getTavClips().size();
        }
        for (int i = 0; i < clipIndex; i += 1) {
            totalTime = totalTime.add(movie.getTavClips().get(i).getDuration());
        }
        return totalTime;
    }

    /**
     * @param movie MovieGraph
     * @return 未在此处解析、需按静态效果处理的卡片；没有可处理的效果时为null
     */
    private List<Effect> parseDynamicEffect(TAVMovie movie, List<Effect> timeMagicEffects, AnchorWrapper anchorWrapper) {
        // Each effect is handled only at the anchor its start index names, so an effect is parsed
        // at most once per anchor list pass.
        if (effectAssetsManager == null || timeMagicEffects == null || timeMagicEffects.size() <= 0) {
            return null;
        }
        List<Effect> timeMagicCards = new ArrayList<>();
        // Seconds added by a freeze at this anchor; used only by speed effects that come after the
        // freeze in the list.
        float freezeOffsetTime = 0.0f;
        for (Effect effect : timeMagicEffects) {
            int startIndex = effect.getStartIdx();
            int stopIndex = effect.getStopIdx();
            if (startIndex != anchorWrapper.anchorIndex) {
                continue;
            }
            int startTavClipIndex = anchorWrapper.tavMovieVideoClipIndex;

            // Outside-mov effects are applied whatever their stop index.
            if (EffectParserFactory.EFFECT_TYPE_OUTSIDE_MOV == effect.getId()) {
                parseOutSideEffect(movie, anchorWrapper, effect);
            } else if (startIndex >= ANCHOR_START_INDEX && stopIndex >= startIndex &&
                    anchorWrappers != null && stopIndex <= anchorWrappers.size()) {
                // Anchor numbers start at 1, so anchor n sits at list position n - 1.
                AnchorWrapper stopAnchorWrapper = anchorWrappers.get(stopIndex - 1);
                int stopTavClipIndex = stopAnchorWrapper.tavMovieVideoClipIndex;
                float startOffset = (float) (effect.getStartOffset() / 1000.0);
                float stopOffset = (float) (effect.getStopOffset() / 1000.0);
                // Timing effects are parsed here only when start and stop anchors lie in the same
                // fragment; otherwise the card is returned for static handling.
                if (stopTavClipIndex == startTavClipIndex) {
                    if (EffectParserFactory.EFFECT_TYPE_FREEZE == effect.getId()) {
                        // A freeze is applied only when it starts and stops at one anchor, and is
                        // dropped otherwise.
                        if (startIndex == stopIndex) {
                            freezeOffsetTime = parseFreezeEffect(movie, anchorWrapper, effect, startOffset, stopOffset);
                        }
                    } else if (EffectParserFactory.EFFECT_TYPE_REPLAY == effect.getId()) {
                        parseReplayEffect(movie, anchorWrapper, effect, stopAnchorWrapper, startOffset, stopOffset);
                    } else if (EffectParserFactory.EFFECT_TYPE_SPEED == effect.getId()) {
                        parseSpeedEffect(movie, anchorWrapper, freezeOffsetTime, effect, stopAnchorWrapper, startOffset, stopOffset);
                    } else if (!timeMagicCards.contains(effect)) {
                        timeMagicCards.add(effect);
                    }
                } else {
                    if (!timeMagicCards.contains(effect)) {
                        timeMagicCards.add(effect);
                    }
                }
            } else if (EffectParserFactory.EFFECT_TYPE_INSIDE_MOV == effect.getId() || EffectParserFactory.EFFECT_TYPE_OVERLAY == effect.getId()) {
                // Inside-mov and overlay effects with an out-of-range index are still passed on
                // for static handling; other types are dropped.
                if (!timeMagicCards.contains(effect)) {
                    timeMagicCards.add(effect);
                }
            }
        }
        return timeMagicCards;
    }

    /**
     * The start time is measured on the whole movie; the extra time it causes is saved for later
     * static effects.
     */
    private void parseSpeedEffect(TAVMovie movie, AnchorWrapper anchorWrapper, float freezeOffsetTime, Effect effect, AnchorWrapper stopAnchorWrapper, float startOffset, float stopOffset) {
        EffectParams effectParams = new EffectParams();
        int startClipIndex = getClipIndex(movie, anchorWrapper);
        float clipStartTime = getMovieEndTime(movie, startClipIndex).getTimeSeconds();
        // Example: clips before it total 4 s, anchor at 1.0, start offset 0.5 and no freeze give
        // 5.5 s.
        effectParams.startTime = clipStartTime + anchorWrapper.anchorEventTime + startOffset + freezeOffsetTime;
        // Continuing the example: stop anchor at 3.0 and stop offset 0.2 give an end of 5.5 + 0.2
        // + 3.0 - 1.0 - 0.5 = 7.2 s.
        effectParams.endTime = effectParams.startTime + stopOffset + stopAnchorWrapper.anchorEventTime - anchorWrapper.anchorEventTime - startOffset;
        if (movie.getTavClips() != null && startClipIndex < movie.getTavClips().size()) {
            effectParams.targetClip = movie.getTavClips().get(startClipIndex);
        }
        effectParams.effectAssetsManager = effectAssetsManager;
        effect.setEffectParams(effectParams);
        effect.parseToMovie(movie);

        float effectSpeedVaule = 1.0f;
        try {
            // effectValue is read from the same params object only after effect.parseToMovie; an
            // unparsable value leaves speed 1, so no time is added.
            effectSpeedVaule = Float.parseFloat(effectParams.effectValue);
        } catch (NumberFormatException e) {
            Logger.e(TAG, "parseTimeEffectAnchor: Float.parseFloat(params.effectValue) field", e);
        }

        // A speed within 0.0001 of zero is treated as 1 to keep the division below finite.
        if (effectSpeedVaule >= -0.0001 && effectSpeedVaule <= 0.0001) {
            effectSpeedVaule = 1.0f;
        }
        // Example: a 1.7 s span at speed 0.5 plays 3.4 s, adding 1.7 s; at speed 2 it plays 0.85
        // s, giving -0.85.
        float timeSpeedBonus = (effectParams.endTime - effectParams.startTime) / effectSpeedVaule -
                (effectParams.endTime - effectParams.startTime);
        saveTimeEffectExtraInfo(effect.getId(), anchorWrapper.anchorIndex, anchorWrapper.tavMovieVideoClipIndex, timeSpeedBonus);
    }

    /**
     * Timing matches parseSpeedEffect without any freeze offset, and the whole replayed span is
     * saved as extra time.
     */
    private void parseReplayEffect(TAVMovie movie, AnchorWrapper anchorWrapper, Effect effect, AnchorWrapper stopAnchorWrapper, float startOffset, float stopOffset) {
        EffectParams effectParams = new EffectParams();
        int startClipIndex = getClipIndex(movie, anchorWrapper);
        float clipStartTime = getMovieEndTime(movie, startClipIndex).getTimeSeconds();
        effectParams.startTime = clipStartTime + anchorWrapper.anchorEventTime + startOffset;
        getClipIndex(movie, stopAnchorWrapper);
        // Example: start 5.5, anchors 1.0 and 3.0, offsets 0.5 and 0.2 give an end of 5.5 + 2.0 -
        // 0.3 = 7.2 s, saving 1.7 s.
        effectParams.endTime = effectParams.startTime + stopAnchorWrapper.anchorEventTime - anchorWrapper.anchorEventTime + stopOffset - startOffset;
        if (movie.getTavClips() != null && startClipIndex < movie.getTavClips().size()) {
            effectParams.targetClip = movie.getTavClips().get(startClipIndex);
        }
        effectParams.effectAssetsManager = effectAssetsManager;
        effect.setEffectParams(effectParams);
        effect.parseToMovie(movie);
        saveTimeEffectExtraInfo(effect.getId(), anchorWrapper.anchorIndex, anchorWrapper.tavMovieVideoClipIndex, effectParams.endTime - effectParams.startTime);
    }

    /**
     * Returns the freeze length so that speed effects later in the same anchor's loop start after
     * the frozen frame.
     */
    private float parseFreezeEffect(TAVMovie movie, AnchorWrapper anchorWrapper, Effect effect, float startOffset, float stopOffset) {
        EffectParams effectParams = new EffectParams();
        int startClipIndex = getClipIndex(movie, anchorWrapper);
        // FreezeEffectParser reads startTime relative to the target clip, not to the movie.
        effectParams.startTime = anchorWrapper.anchorEventTime + startOffset;
        // Example: offsets 0.5 s and 2.0 s freeze for 1.5 s.
        float freezeOffsetTime = stopOffset - startOffset;
        effectParams.endTime = effectParams.startTime + freezeOffsetTime;
        if (movie.getTavClips() != null && startClipIndex < movie.getTavClips().size()) {
            effectParams.targetClip = movie.getTavClips().get(startClipIndex);
        }
        effectParams.effectAssetsManager = effectAssetsManager;
        effect.setEffectParams(effectParams);
        // The target clip index is passed along with the relative times.
        effect.parseToMovie(movie, startClipIndex);
        saveTimeEffectExtraInfo(effect.getId(), anchorWrapper.anchorIndex, anchorWrapper.tavMovieVideoClipIndex, freezeOffsetTime);
        return freezeOffsetTime;
    }

    /**
     * Only the start is set, at the beginning of the anchor's clip; the saved extra time uses
     * whatever endTime holds after effect.parseToMovie.
     */
    private void parseOutSideEffect(TAVMovie movie, AnchorWrapper anchorWrapper, Effect effect) {
        EffectParams effectParams = new EffectParams();
        int startClipIndex = getClipIndex(movie, anchorWrapper);
        float clipStartTime = getMovieEndTime(movie, startClipIndex).getTimeSeconds();
        effectParams.startTime = clipStartTime;
        effectParams.effectAssetsManager = effectAssetsManager;
        effect.setEffectParams(effectParams);
        effect.parseToMovie(movie, startClipIndex);
        saveTimeEffectExtraInfo(effect.getId(), anchorWrapper.anchorIndex, anchorWrapper.tavMovieVideoClipIndex, effectParams.endTime - effectParams.startTime);
    }

    /**
     * Extra times are grouped by fragment index so getExtraTime only sums shifts from the same
     * fragment.
     */
    private void saveTimeEffectExtraInfo(int type, int anchorIndex, int tavMovieVideoClipIndex, float extraTime) {
        Map<String, TimeEffectExtraInfo> timeExtraInfoMap = timeEffectExtraInfo.get(tavMovieVideoClipIndex);
        if (timeExtraInfoMap == null) {
            timeExtraInfoMap = new HashMap<>();
        }
        TimeEffectExtraInfo timeEffectExtraInfo = new TimeEffectExtraInfo();
        timeEffectExtraInfo.anchorIndex = anchorIndex;
        timeEffectExtraInfo.effectType = type;
        timeEffectExtraInfo.fragmentIndex = tavMovieVideoClipIndex;
        timeEffectExtraInfo.duration = extraTime;
        // The key is type_anchorIndex, e.g. "3_2"; a second effect of the same type at the same
        // anchor replaces the first.
        String key = type + "_" + anchorIndex;
        timeExtraInfoMap.put(key, timeEffectExtraInfo);
        this.timeEffectExtraInfo.put(tavMovieVideoClipIndex, timeExtraInfoMap);
    }

    private void parseStaticEffectAnchor(List<Effect> timeMagicEffects, TAVMovie movie) {
        // Nothing is done unless parseDynamicEffect passed on at least one card.
        if (timeMagicEffects == null || timeMagicEffects.size() <= 0) {
            return;
        }
        for (int i = 0; i < anchorWrappers.size(); i++) {
            AnchorWrapper anchorWrapper = anchorWrappers.get(i);
            // For end anchors this is the start of the following clip.
            int clipIndex = getClipIndex(movie, anchorWrapper);
            CMTime totalTime = getMovieEndTime(movie, clipIndex);
            parseStaticEffect(movie, timeMagicEffects, anchorWrapper, totalTime.getTimeSeconds());
        }
    }

    /**
     * Places each returned card starting at this anchor, using movie time and the extra time of
     * earlier timing effects.
     */
    private void parseStaticEffect(TAVMovie movie, List<Effect> timeMagicEffects, AnchorWrapper anchorWrapper, float startTime) {
        if (effectAssetsManager == null || timeMagicEffects == null || timeMagicEffects.size() <= 0 || anchorWrappers == null || anchorWrappers.size() <= 0) {
            return;
        }
        for (Effect effect : timeMagicEffects) {
            int startIndex = effect.getStartIdx();
            int stopIndex = effect.getStopIdx();
            if (startIndex != anchorWrapper.anchorIndex) {
                continue;
            }
            int startTavMovieVideoClipIndex = anchorWrapper.tavMovieVideoClipIndex;
            EffectParams effectParams = new EffectParams();
            effectParams.effectAssetsManager = effectAssetsManager;
            // Example: clip start 4 s, start offset 500 ms, anchor at 1.0 and 1.5 s of earlier
            // extra time give 7.0 s.
            effectParams.startTime = (float) (startTime + effect.getStartOffset() / 1000.0 + anchorWrapper.anchorEventTime)
                    + getExtraTime(startTavMovieVideoClipIndex, effect.getId(), anchorWrapper.anchorIndex);
            if (startIndex >= ANCHOR_START_INDEX && stopIndex >= startIndex &&
                    stopIndex <= anchorWrappers.size()) {
                AnchorWrapper stopMovieIndexWrapper = anchorWrappers.get(stopIndex - 1);
                int stopTavMovieVideoClipIndex = stopMovieIndexWrapper.tavMovieVideoClipIndex;
                if (startTavMovieVideoClipIndex == stopTavMovieVideoClipIndex) {
                    // At a single anchor the length is the offset gap, e.g. 500 to 2000 ms gives
                    // 1.5 s.
                    if (stopIndex == startIndex) {
                        effectParams.endTime = (float) (effectParams.startTime + (effect.getStopOffset() - effect.getStartOffset()) / 1000.0);
                    } else {
                        // Between two anchors of one fragment the length is the anchor gap; the
                        // stop offset is not added.
                        effectParams.endTime = effectParams.startTime
                                + stopMovieIndexWrapper.anchorEventTime - anchorWrapper.anchorEventTime;
                    }
                } else {
                    // Across fragments the end is the start of the stop anchor's clip plus its
                    // event time, with no offset or extra time.
                    int clipIndex = getClipIndex(movie, stopMovieIndexWrapper);
                    CMTime stopTime = getMovieEndTime(movie, clipIndex);
                    effectParams.endTime = (float) (stopTime.getTimeSeconds() + stopMovieIndexWrapper.anchorEventTime);
                }
            }
            effect.setEffectParams(effectParams);
            effect.parseToMovie(movie);
        }
    }

    /**
     * Sums the extra seconds saved for this fragment at anchors before anchorIndex. For example,
     * "3_2" at 1.5 s and "5_4" at 0.8 s give 1.5 for anchor 4. Entries at the same anchor are
     * excluded.
     */
    private float getExtraTime(int tavMovieVideoClipIndex, int effectType, int anchorIndex) {
        float extraTime = 0f;

        Map<String, TimeEffectExtraInfo> timeExtraInfoMap = timeEffectExtraInfo.get(tavMovieVideoClipIndex);
        if (timeExtraInfoMap == null || timeExtraInfoMap.size() <= 0) {
            return extraTime;
        }
        Iterator<Map.Entry<String, TimeEffectExtraInfo>> iterator = timeExtraInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TimeEffectExtraInfo> entry = iterator.next();
            String key = entry.getKey();
            TimeEffectExtraInfo value = entry.getValue();
            try {
                // Takes the anchor number after the last underscore; a key that fails to parse is
                // skipped.
                String rightStr = key.substring(key.lastIndexOf("_") + 1);
                int rightIndex = Integer.parseInt(rightStr);
                if (rightIndex < anchorIndex) {
                    extraTime += value.duration;
                }
            } catch (Exception e) {

            }
        }
        return extraTime;
    }

    /**
     * fragmentIndex is stored as the clip index, since parseFragment passes the fragment's
     * position for both.
     */
    private AnchorWrapper createAnchorWrapper(int anchorIndex, int fragmentIndex, float anchorEventTime, float startTime, int type) {
        AnchorWrapper anchorWrapper = new AnchorWrapper();
        anchorWrapper.anchorIndex = anchorIndex;
        anchorWrapper.anchorType = type;
        anchorWrapper.anchorEventTime = anchorEventTime;
        anchorWrapper.fragmentStartTime = startTime;
        anchorWrapper.tavMovieVideoClipIndex = fragmentIndex;
        return anchorWrapper;
    }

    /**
     * 将超出视频时长的效果截断到视频时长
     */
    private void fixEffectsDuration(TAVMovie movie, CMTime movieDuration) {
        fixOverlayDuration(movie, movieDuration);
        fixFilterDuration(movie, movieDuration);
        fixOtherStickerDuration(movie, movieDuration);
    }

    /**
     * Overlays ending after the content are shortened to end at it, e.g. start 18 s, end 22 s and
     * content 20 s give a 2 s duration.
     */
    private void fixOverlayDuration(TAVMovie movie, CMTime movieDuration) {
        List<TAVClip> overlays = movie.getOverlays();
        if (overlays != null) {
            for (TAVClip overlay : overlays) {
                CMTimeRange timeRange = overlay.getTargetTimeRange();
                if (timeRange.getEnd().bigThan(movieDuration)) {
                    CMTime duration = movieDuration.sub(timeRange.getStart());
                    overlay.setDuration(duration);
                }
            }
        }
    }

    private void fixFilterDuration(TAVMovie movie, CMTime movieDuration) {
        List<TAVVideoEffect> filters = movie.getFilters();
        if (filters != null) {
            for (TAVVideoEffect filter : filters) {
                // Only filters implementing ITimeFixFilter are told the content length; others
                // keep their own timing.
                if (filter instanceof ITimeFixFilter) {
                    ((ITimeFixFilter) filter).setVideoChannelDuration(movieDuration.getTimeSeconds());
                }
            }
        }
    }

    /**
     * Stickers without a time range are left as they are; others ending past the content are cut
     * like overlays.
     */
    private void fixOtherStickerDuration(TAVMovie movie, CMTime movieDuration) {
        List<TAVMovieSticker> stickers = movie.getStickers();
        if (stickers != null) {
            for (TAVMovieSticker sticker : stickers) {
                CMTimeRange timeRange = sticker.getTimeRange();
                if (timeRange != null) {
                    if (timeRange.getEnd().bigThan(movieDuration)) {
                        CMTime duration = movieDuration.sub(timeRange.getStart());
                        timeRange.setDuration(duration);
                    }
                }
            }
        }
    }

    /**
     * @return 返回片尾时长
     */
    private CMTime addVideoEndPag(TAVMovie movie, CMTime pagStartTime) {
        // Starts the end sticker at the given time, normally the content length, and returns its
        // duration.
        TAVMovieSticker endSticker = createVideoEndSticker(effectAssetsManager);
        return addEndTavClip(movie, endSticker, pagStartTime);
    }

    /**
     * @return 返回片尾时长，未添加片尾时为0
     */
    private CMTime addEndTavClip(TAVMovie movie, TAVMovieSticker endSticker, CMTime pagStartTime) {
        CMTime pagDuration = CMTime.CMTimeZero;
        // The end clip is added only when the sticker loaded, VideoCollection.PIANWEI_ENABLE is on
        // and an asset manager exists; otherwise zero is returned and the music is not extended.
        if (endSticker != null && endSticker.getSticker() != null && VideoCollection.PIANWEI_ENABLE && effectAssetsManager != null) {
            // durationTime() is divided by 1000 twice, e.g. 3,000,000 becomes 3.0 s.
            float durationSeconds = endSticker.getSticker().durationTime() / 1000.0F / 1000.0F;
            pagDuration = new CMTime(durationSeconds);
            CMTimeRange timeRange = new CMTimeRange(pagStartTime, pagDuration);
            endSticker.setTimeRange(timeRange);
            movie.addStickersObject(endSticker);
            // A clip of the same duration is appended so the movie's length covers the sticker.
            movie.addTavClip(new TAVClip(pagDuration, true));
        }
        return pagDuration;
    }

    //片尾贴纸
    private TAVMovieSticker createVideoEndSticker(EffectAssetsManager effectAssetsManager) {
        // Returns null when there is no manager, no trailer path, a missing file (reported as an
        // error), or when the sticker constructor throws.
        if (effectAssetsManager == null) {
            return null;
        }
        TAVMovieSticker endSticker = null;
        String effectAssetsPath = effectAssetsManager.getTrailerPagPath();
        if (TextUtils.isEmpty(effectAssetsPath)) {
            return endSticker;
        }
        File file = new File(effectAssetsPath);
        if (!file.exists()) {
            GameTemplateErrorHolder.onError("片尾文件不存在");
        } else {
            try {
                endSticker = new TAVMovieSticker(effectAssetsPath);
            } catch (Exception e) {
                String errorMsg = "片尾初始化失败！path = " + effectAssetsPath;
                Log.e(TAG, errorMsg, e);
                GameTemplateErrorHolder.onError(errorMsg, e);
            }
        }
        return endSticker;
    }
}
