/*
 * Common base for effect parsers that holds the shared EffectParams each subclass reads, along
 * with an optional IEffectInterceptor set after construction. Subclasses implement both
 * parseToMovie overloads.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.effectparser;

import com.tencent.tavmovie.TAVMovie;
import com.tencent.weishi.gamesdk.core.gametemplate.model.EffectParams;

public abstract class BaseEffectParser {
    protected final EffectParams params;
    protected IEffectInterceptor mEffectInterceptor;

    public BaseEffectParser(EffectParams params) {
        this.params = params;
    }

    public void setEffectInterceptor(IEffectInterceptor interceptor) {
        this.mEffectInterceptor = interceptor;
    }

    public abstract void parseToMovie(TAVMovie movie);

    public abstract void parseToMovie(TAVMovie movie, int  layerIndex);
}
