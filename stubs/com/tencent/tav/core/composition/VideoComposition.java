/* Stand-in for TAV's video composition settings (the maker's renderer is not rebuilt). */
package com.tencent.tav.core.composition;

import com.tencent.tav.coremedia.CGSize;

public class VideoComposition {
    public enum RenderLayoutMode {
        aspectFill
    }

    private final CGSize renderSize;
    private final RenderLayoutMode renderLayoutMode;

    public VideoComposition(CGSize renderSize, RenderLayoutMode renderLayoutMode) {
        this.renderSize = renderSize;
        this.renderLayoutMode = renderLayoutMode;
    }
}
