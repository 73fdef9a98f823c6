/*
 * Turns a parsed list of video fragments and collection-wide effects into a TAVMovie timeline.
 * parseToMovie first appends one clip per fragment, each starting at a source time built from the
 * QT time-range list and the per-fragment offsets. It then sums the clip lengths and applies the
 * collection effects sized to that total. Next it clamps overlays, stickers and time-fix filters
 * to the same length, may append a trailer sticker plus a blank clip of equal length, and trims
 * and fades each background music track. The asset managers and offset data must be set before
 * parseToMovie runs.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.model.TAVAudioConfiguration;
import com.tencent.tavkit.composition.resource.TAVEmptyResource;
import com.tencent.tavkit.composition.resource.TAVResource;
import com.tencent.tavkit.composition.video.TAVVideoEffect;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavmovie.base.TAVMovieClip;
import com.tencent.tavmovie.resource.TAVMovieResource;
import com.tencent.tavmovie.sticker.TAVMovieSticker;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.Utils;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.BaseEffectParser;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.EffectParserFactory;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.ITimeFixFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoCollection {

    static public final int VIDEO_HEIGHT = 720;
    static public final int VIDEO_WIDTH = 1280;
    /**
     * Global switch read in parseToMovie; when false, no trailer sticker or trailing clip is added
     * and music ends at the fragment length.
     */
    public static boolean PIANWEI_ENABLE = true; //是否启用片尾
    private static final String TAG = "VideoCollection";
    /**
     * 1 keeps each fragment's own sound at full volume; any other value mutes it (volume 0).
     */
    @Expose private int needAudio;

    @Expose private List<VideoFragment> videoFragments;

    @Expose private List<VideoCollectionEffect> videoCollectionEffects;

    public int getNeedAudio() {
        return needAudio;
    }

    public void setNeedAudio(int needAudio) {
        this.needAudio = needAudio;
    }

    public List<VideoFragment> getVideoFragments() {
        return videoFragments;
    }

    public void setVideoFragments(List<VideoFragment> videoFragments) {
        this.videoFragments = videoFragments;
    }

    public List<VideoCollectionEffect> getVideoCollectionEffects() {
        return videoCollectionEffects;
    }

    public void setVideoCollectionEffects(List<VideoCollectionEffect> videoCollectionEffects) {
        this.videoCollectionEffects = videoCollectionEffects;
    }

    /**
     * Indexed by fragment position; fragments past the array's end get no extra offset, so only
     * the QT offset applies to them.
     */
    private long[] fragmentOffsetTimeMs; //用于记录每个分片的时间偏移
    /**
     * Only the first value of each inner list is read; computeFragmentStartTime subtracts it from
     * the fragment's startTime.
     */
    private List<List<Integer>> qtTimeRangeList; //时间戳列表，用于对齐
    /**
     * Resolves a fragment's fileId to a file path; VideoFragment calls it with no null check, so
     * it must be set before parseToMovie.
     */
    private VideoAssetsManager videoAssetsManager;
    /**
     * When null, every fragment effect, every collection effect and the trailer are skipped; only
     * the plain clips and the music handling remain.
     */
    private EffectAssetsManager effectAssetsManager;

    public void setFragmentOffsetTimeMs(long[] fragmentOffsetTimeMs){
        this.fragmentOffsetTimeMs = fragmentOffsetTimeMs;
    }

    public void setQtTimeRangeList(List<List<Integer>> qtTimeRangeList) {
        this.qtTimeRangeList = qtTimeRangeList;
    }

    void setVideoAssetsManager(VideoAssetsManager videoAssetsManager) {
        this.videoAssetsManager = videoAssetsManager;
    }

    void setEffectAssetsManager(EffectAssetsManager effectAssetsManager){
        this.effectAssetsManager = effectAssetsManager;
    }

    public void parseToMovie(TAVMovie tavMovie){
        // A missing or empty fragment list is reported and nothing is added to the movie, not even
        // the music trimming.
        if (videoFragments == null || videoFragments.isEmpty()){
            GameTemplateErrorHolder.onError("videoFragments is " + videoFragments);
            return;
        }
        float videoVolume = getNeedAudio() ==1?1:0;
        for (int i = 0; i < videoFragments.size(); i++) {
            VideoFragment videoFragment = videoFragments.get(i);
            // Fragments are appended in list order, so each clip's place in the timeline follows
            // its index; the same index selects its offsets.
            videoFragment.parseToMovie(tavMovie, computeFragmentStartTime( i, videoFragment), videoAssetsManager, effectAssetsManager,videoVolume);
        }

        // At this point only the fragment clips are summed; this must run before the trailer clip
        // is appended, because every later step treats this value as the end of the main content.
        CMTime fragmentDuration = getMovieEndTime(tavMovie);

        List<VideoCollectionEffect> videoCollectionEffects = getVideoCollectionEffects() != null ? getVideoCollectionEffects() : new ArrayList<VideoCollectionEffect>();
        Utils.removeDuplicatesItems(videoCollectionEffects);
        for (VideoCollectionEffect collectionEffect : videoCollectionEffects) {
            if (effectAssetsManager == null) {
                continue;
            }
            collectionEffect.parseToMovie(tavMovie, fragmentDuration, effectAssetsManager);
        }

        // Runs after the collection effects so the overlays and stickers they added get clamped,
        // and before the trailer sticker exists, since that sticker starts exactly at
        // fragmentDuration and would be cut.
        fixEffectsDuration(tavMovie,fragmentDuration);

        CMTime pianweiDuration = CMTime.CMTimeZero;
        if (PIANWEI_ENABLE && effectAssetsManager!=null){
            TAVMovieSticker pianweiSticker = tryNewPianweiSticker(effectAssetsManager.getTrailerPagPath());
            if (pianweiSticker != null) {
                // durationTime() is divided by 1,000,000 to get seconds, e.g. 4,000,000 gives a 4
                // s trailer.
                pianweiDuration = new CMTime(pianweiSticker.getSticker().durationTime() / 1000f / 1000f);
                // The trailer starts where the fragments end; the blank clip of the same length
                // extends the main track so the timeline lasts long enough to show it.
                pianweiSticker.setTimeRange(new CMTimeRange(fragmentDuration, pianweiDuration));
                tavMovie.addStickersObject(pianweiSticker);
                tavMovie.addTavClip(new TAVClip(pianweiDuration, true));
            }
        }
        List<TAVMovieClip> backgroundMusics = tavMovie.getBackgroundMusics();
        if (backgroundMusics!=null){
            for (TAVMovieClip backgroundMusic : backgroundMusics) {
                CMTimeRange audioTimeRange = backgroundMusic.getResource().getTimeRange();
                CMTime musicEnd = fragmentDuration.add(pianweiDuration);
                // Music longer than fragments plus trailer is cut to that total, e.g. 60 s of
                // music over 25 s of fragments and a 4 s trailer keeps 29 s from its original
                // start; shorter music is left as is.
                if (audioTimeRange.getDuration().bigThan(musicEnd)){
                    backgroundMusic.getResource().setTimeRange(new CMTimeRange(audioTimeRange.getStart(),musicEnd));
                }

                // Fades each track from full volume to silence over 3 s starting at
                // fragmentDuration, where the trailer begins; this applies even when no trailer
                // was added.
                CMTimeRange fanweiAudioRange = new CMTimeRange(fragmentDuration,new CMTime(3f));
                TAVAudioConfiguration.VolumeEdge pianweiEdge = new TAVAudioConfiguration.VolumeEdge(fanweiAudioRange,1f,0f);
                backgroundMusic.getAudioConfiguration().setEndVolumeEdge(pianweiEdge);
            }
        }

    }

    /**
     * Returns null for an empty path, a missing file, a sticker with no underlying content, or a
     * constructor exception; missing files and exceptions are also reported to
     * GameTemplateErrorHolder.
     */
    private TAVMovieSticker tryNewPianweiSticker(String pianweiPagPath) {
        if (TextUtils.isEmpty(pianweiPagPath)){
            return null;
        }
        File pianweiFile = new File(pianweiPagPath);
        if (!pianweiFile.exists()){
            GameTemplateErrorHolder.onError("片尾文件不存在");
            return null;
        }
        TAVMovieSticker tavMovieSticker = null;
        try{
            tavMovieSticker = new TAVMovieSticker(pianweiPagPath);
            if (tavMovieSticker.getSticker() == null){
                return null;
            }
        }catch (Exception e){
            final String message = "片尾初始化失败！path = " + pianweiPagPath;
            Log.e(TAG, message, e);
            GameTemplateErrorHolder.onError(message,e);
        }
        return tavMovieSticker;
    }

    /**
     * Anything ending after fragmentDuration is shortened to stop there, e.g. an overlay from 8 s
     * to 12 s with a 10 s end becomes 2 s long. Filters implementing ITimeFixFilter get the total
     * length in seconds whatever their own ranges are.
     */
    private void fixEffectsDuration(TAVMovie movie, CMTime fragmentDuration) {
        List<TAVClip> overlayers = movie.getOverlays();
        if (overlayers != null){
            for (TAVClip overlay : overlayers) {
                CMTimeRange timeRange = overlay.getTargetTimeRange();
                if (timeRange.getEnd().bigThan(fragmentDuration)){
                    overlay.setDuration(fragmentDuration.sub(timeRange.getStart()));
                }
            }
        }
        List<TAVVideoEffect> filters = movie.getFilters();
        if (filters != null){
            for (TAVVideoEffect filter : filters) {
                if (filter instanceof ITimeFixFilter){
                    ((ITimeFixFilter)filter).setVideoChannelDuration(fragmentDuration.getTimeSeconds());
                }
            }
        }
        List<TAVMovieSticker> stickers = movie.getStickers();
        if (stickers != null){
            for (TAVMovieSticker sticker : stickers) {
                CMTimeRange timeRange = sticker.getTimeRange();
                // Stickers whose time range is null are skipped.
                if (timeRange != null && timeRange.getEnd().bigThan(fragmentDuration)){
                    timeRange.setDuration(fragmentDuration.sub(timeRange.getStart()));
                }
            }
        }

    }

    /**
     * Returns the start point inside the fragment's source video in seconds: (fragment startTime −
     * first QT value) + offset, all in ms. E.g. startTime 5000, first QT value 2000 and offset
     * 10000 give 13000 ms, so 13 s. A missing or empty QT entry makes the first term 0.
     */
    private CMTime computeFragmentStartTime(int fragmentIndex, VideoFragment videoFragment) {
        //计算QT的时间偏移量
        long qtOffSetTime = 0;
        if (qtTimeRangeList != null && qtTimeRangeList.size()>fragmentIndex && qtTimeRangeList.get(fragmentIndex)!=null && qtTimeRangeList.get(fragmentIndex).size()>0){
            Integer startTime = qtTimeRangeList.get(fragmentIndex).get(0);
            qtOffSetTime = videoFragment.getStartTime() - startTime;
        }
        long fragmentStartTimeMs = qtOffSetTime;
        //加上当前视频的时间偏移量 offsetTime
        if (fragmentOffsetTimeMs != null && fragmentOffsetTimeMs.length > fragmentIndex) {
            fragmentStartTimeMs += fragmentOffsetTimeMs[fragmentIndex];
        }

        return new CMTime(fragmentStartTimeMs / 1000f);
    }

    /**
     * Adds up the durations of all clips now in the movie; with no clips it returns zero.
     */
    private CMTime getMovieEndTime(TAVMovie tavMovie) {
        CMTime endTime = CMTime.CMTimeZero;
        for (int i = 0; i < tavMovie.getTavClips().size(); i++) {
            TAVClip tavClip = tavMovie.getTavClips().get(i);
            endTime = endTime.add(tavClip.getDuration());
        }
        return endTime;
    }

    /**
     * One effect applied across the whole collection rather than a single clip; its times, type
     * and value go to an effect parser together with the total fragment length.
     */
    public static class VideoCollectionEffect{
        @Expose  private float startTime;
        @Expose  private float endTime;
        @Expose  private int effectType;
        @Expose  private String effectValue;

        public float getStartTime() {
            return startTime;
        }

        public void setStartTime(float startTime) {
            this.startTime = startTime;
        }

        public float getEndTime() {
            return endTime;
        }

        public void setEndTime(float endTime) {
            this.endTime = endTime;
        }

        public int getEffectType() {
            return effectType;
        }

        public void setEffectType(int effectType) {
            this.effectType = effectType;
        }

        public String getEffectValue() {
            return effectValue;
        }

        public void setEffectValue(String effectValue) {
            this.effectValue = effectValue;
        }

        /**
         * Two effects are equal when start, end, type and value all match; hashCode uses the same
         * four fields, so the two stay consistent in hash-based collections.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            VideoCollectionEffect that = (VideoCollectionEffect) o;
            return Float.compare(that.startTime, startTime) == 0 &&
                    Float.compare(that.endTime, endTime) == 0 && effectType == that.effectType &&
                    Objects.equals(effectValue, that.effectValue);
        }

        @Override
        public int hashCode() {
            return Objects.hash(startTime, endTime, effectType, effectValue);
        }

        /**
         * Unlike fragment effects, no targetClip is set; the total fragment length is passed as
         * targetMovieDuration instead. If the factory returns no parser for the effect, nothing is
         * added.
         */
        public void parseToMovie(TAVMovie tavMovie, CMTime fragmentDuration, EffectAssetsManager effectAssetsManager) {
            EffectParams effectParams = new EffectParams();
            effectParams.effectAssetsManager = effectAssetsManager;
            effectParams.startTime = startTime;
            effectParams.endTime = endTime;
            effectParams.effectType = getEffectType();
            effectParams.effectValue = getEffectValue();
            effectParams.targetMovieDuration = fragmentDuration;

            BaseEffectParser effectParser = EffectParserFactory.getInstance().getEffectParser(effectParams);

            if (effectParser != null) {
                effectParser.parseToMovie(tavMovie);
            }
        }
    }

    /**
     * Movie resource with no media: converting it yields an empty resource as long as its time
     * range, and both clone methods copy only that time range.
     */
    private static class TAVEmptyMovieResource extends TAVMovieResource {

        @Override
        public TAVResource convertToResource() {
            return new TAVEmptyResource(getTimeRange().getDuration());
        }

        @Override
        public TAVMovieResource clone() {
            TAVEmptyMovieResource emptyMovieResource = new TAVEmptyMovieResource();
            emptyMovieResource.setTimeRange(getTimeRange());
            return emptyMovieResource;
        }

        @Override
        public TAVMovieResource dataClone() {
            return clone();
        }
    }

}
