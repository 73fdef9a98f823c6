/*
 * Holds one parsed fragment of a source video, given by a file id and a start and end in
 * milliseconds, plus the effects tied to it. parseToMovie appends a clip for the fragment to the
 * movie. It then hands each effect, with that clip as its target, to an effect parser. VideoEffect
 * carries each effect's timing and type and fills in the parser input.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.model;

import com.google.gson.annotations.Expose;
import com.tencent.tav.asset.URLAsset;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.model.TAVVideoConfiguration;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.Utils;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.BaseEffectParser;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.EffectParserFactory;

import java.util.List;
import java.util.Objects;

public class VideoFragment {
    /**
     * Milliseconds; endTime − startTime sets the clip length, while the start point in the source
     * comes from the caller.
     */
    @Expose private int startTime;
    @Expose private int endTime;
    @Expose private String fileId;
    @Expose private List<VideoEffect> videoEffects;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public List<VideoEffect> getVideoEffects() {
        return videoEffects;
    }

    public void setVideoEffects(List<VideoEffect> videoEffects) {
        this.videoEffects = videoEffects;
    }

    /**
     * The clip is added before its effects, so each effect parser gets a clip already in the
     * movie. A null effect list leaves the bare clip, and a null effectAssetsManager skips every
     * effect.
     */
    public void parseToMovie(TAVMovie tavMovie, CMTime fragmentStartTime, VideoAssetsManager videoAssetsManager, EffectAssetsManager effectAssetsManager, float videoVolume) {
        TAVClip clip = new TAVClip(new URLAsset(videoAssetsManager.findVideoPath(this.fileId)));
        // The source range begins at fragmentStartTime and lasts (endTime − startTime)/1000 s,
        // e.g. 5000 to 8000 gives 3 s.
        clip.getResource().setSourceTimeRange(new
                CMTimeRange(fragmentStartTime, new CMTime((float) (this.endTime - this.startTime) / 1000f)));
        // Fills the output frame and crops whatever exceeds it when the aspect ratios differ.
        clip.getVideoConfiguration().setContentMode(TAVVideoConfiguration.TAVVideoConfigurationContentMode.aspectFill);
        clip.getAudioConfiguration().setVolume(videoVolume);
        tavMovie.addTavClip(clip);

        List<VideoEffect> videoEffects = getVideoEffects();
        if (videoEffects == null) {
            return;
        }
        Utils.removeDuplicatesItems(videoEffects);
        for (VideoEffect videoEffect : videoEffects) {
            if (effectAssetsManager == null) {
                continue;
            }

            // A fresh EffectParams for each effect binds it to this clip; VideoEffect.parseToMovie
            // then adds the effect's own times, type and value.
            EffectParams videoEffectParams = new EffectParams();
            videoEffectParams.targetClip = clip;
            videoEffectParams.effectAssetsManager = effectAssetsManager;
            videoEffect.setEffectParams(videoEffectParams);

            videoEffect.parseToMovie(tavMovie);
        }
    }

    public static class VideoEffect{

        @Expose private float startTime;
        @Expose private float endTime;
        @Expose private int effectType;
        @Expose private String effectValue;

        private EffectParams effectParams;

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

        public void setEffectParams(EffectParams effectParams) {
            this.effectParams = effectParams;
        }

        /**
         * Equality ignores effectParams and compares only start, end, type and value; hashCode
         * uses the same fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            VideoEffect that = (VideoEffect) o;
            return Float.compare(that.startTime, startTime) == 0 && Float.compare(that.endTime,
                    endTime) == 0 && effectType == that.effectType && Objects.equals(effectValue,
                    that.effectValue);
        }

        @Override
        public int hashCode() {
            return Objects.hash(startTime, endTime, effectType, effectValue);
        }

        /**
         * If no params were set, a blank EffectParams is used, so the parser gets no target clip
         * or assets manager. The fields are copied on every call, overwriting earlier values, and
         * if no parser is returned the effect is dropped.
         */
        public void parseToMovie(TAVMovie tavMovie){

            if (effectParams == null){
                effectParams = new EffectParams();
            }

            effectParams.startTime = startTime;
            effectParams.endTime = endTime;
            effectParams.effectType = effectType;
            effectParams.effectValue = effectValue;

            BaseEffectParser effectParser = EffectParserFactory.getInstance().getEffectParser(effectParams);
            if (effectParser != null) {
                effectParser.parseToMovie(tavMovie);
            }

        }

    }

}
