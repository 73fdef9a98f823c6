/*
 * Stand-in for TAVKit's per-clip video settings (the maker's renderer is not rebuilt): kept for a
 * renderer, which the stand-in does not run.
 */
package com.tencent.tavkit.composition.model;

import com.tencent.tav.coremedia.CGRect;
import com.tencent.tavkit.composition.video.TAVVideoEffect;

import java.util.ArrayList;
import java.util.List;

public class TAVVideoConfiguration implements Cloneable {
    public enum TAVVideoConfigurationContentMode {
        aspectFill
    }

    private TAVVideoConfigurationContentMode contentMode;
    private CGRect frame;
    private List<TAVVideoEffect> effects = new ArrayList<>();

    public void setContentMode(TAVVideoConfigurationContentMode contentMode) {
        this.contentMode = contentMode;
    }

    public void setFrame(CGRect frame) {
        this.frame = frame;
    }

    public void addEffect(TAVVideoEffect effect) {
        effects.add(effect);
    }

    @Override
    public TAVVideoConfiguration clone() {
        try {
            TAVVideoConfiguration copy = (TAVVideoConfiguration) super.clone();
            copy.effects = new ArrayList<>(effects);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
