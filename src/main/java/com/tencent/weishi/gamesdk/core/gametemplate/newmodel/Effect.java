package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

import com.google.gson.annotations.Expose;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.BaseEffectParser;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.EffectParserFactory;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

import java.util.Objects;

/**
 * 一个效果：id 为效果类型（见 EffectParserFactory），从奇点 startIdx 偏移 startOffset 到奇点
 * stopIdx 偏移 stopOffset（ms），value 为效果参数。
 */
public class Effect {
    @Expose
    private int id;
    @Expose
    private int startIdx;
    @Expose
    private int stopIdx;
    @Expose
    private long startOffset;
    @Expose
    private long stopOffset;
    @Expose
    private String value;

    private EffectParams effectParams;

    public int getId() {
        return id;
    }

    public int getStartIdx() {
        return startIdx;
    }

    public int getStopIdx() {
        return stopIdx;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getStopOffset() {
        return stopOffset;
    }

    public void setEffectParams(EffectParams effectParams) {
        this.effectParams = effectParams;
    }

    /** Applies the effect at the times set in its params. */
    public void parseToMovie(TAVMovie movie) {
        BaseEffectParser parser = getEffectParser();
        if (parser != null) {
            parser.parseToMovie(movie);
        }
    }

    /** Applies the effect at clip position index of the movie. */
    public void parseToMovie(TAVMovie movie, int index) {
        BaseEffectParser parser = getEffectParser();
        if (parser != null) {
            parser.parseToMovie(movie, index);
        }
    }

    private BaseEffectParser getEffectParser() {
        if (effectParams == null) {
            effectParams = new EffectParams();
        }
        effectParams.effectType = id;
        effectParams.effectValue = value;
        return EffectParserFactory.getInstance().getEffectParser(effectParams);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Effect that = (Effect) o;
        return id == that.id && startIdx == that.startIdx && stopIdx == that.stopIdx
                && startOffset == that.startOffset && stopOffset == that.stopOffset
                && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, startIdx, stopIdx, startOffset, stopOffset, value);
    }
}
